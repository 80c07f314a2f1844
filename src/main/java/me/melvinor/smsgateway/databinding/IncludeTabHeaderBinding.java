/*
 * Binds the tab header layout: a FrameLayout root holding a content LinearLayout, a title and a
 * subtitle. Besides inflating R.layout.include_tab_header itself, bind is called by
 * FragmentShopSettingsBinding on its included header view, so the same three lookups run inside
 * that screen's binding. A missing child therefore raises this class's NullPointerException, even
 * when the caller was binding the whole screen.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.melvinor.smsgateway.R;

public final class IncludeTabHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout headerContent;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private IncludeTabHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout headerContent, @NonNull TextView textSubtitle,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.headerContent = headerContent;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTabHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the result is the header root rather than the parent, while parent still
    // supplies layout params; attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.include_tab_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTabHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // headerContent is searched for among the root's descendants, so it must be a child of the
      // FrameLayout and not the root itself.
      id = R.id.headerContent;
      LinearLayout headerContent = ViewBindings.findChildViewById(rootView, id);
      if (headerContent == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The FrameLayout cast runs last, so an included view of another root type fails here with a
      // ClassCastException, after all lookups have passed.
      return new IncludeTabHeaderBinding((FrameLayout) rootView, headerContent, textSubtitle,
          textTitle);
    }
    // Reached only through a break; the resource name identifies which of the three ids was
    // absent, in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
