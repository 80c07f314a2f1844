/*
 * Gives typed access to the fragment_holder layout: two buttons, buttonIncoming and
 * buttonOutgoing, and a FrameLayout named rootLayout, under a LinearLayout root. Either inflate
 * overload funnels into bind. bind finds the three children by id in declaration order and either
 * returns a binding with every field set or throws naming the first absent view. The rootLayout
 * field is a child of the root and differs from the view getRoot() returns.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import me.melvinor.smsgateway.R;

public final class FragmentHolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonIncoming;

  @NonNull
  public final MaterialButton buttonOutgoing;

  /**
   * A child FrameLayout found by id, not the LinearLayout held in rootView; code that places
   * content inside the holder must use this field, not getRoot().
   */
  @NonNull
  public final FrameLayout rootLayout;

  private FragmentHolderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonIncoming, @NonNull MaterialButton buttonOutgoing,
      @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.buttonIncoming = buttonIncoming;
    this.buttonOutgoing = buttonOutgoing;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the root detached and without parent layout params; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_holder, parent, false);
    // Attachment happens after inflation, so passing true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHolderBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttonIncoming;
      MaterialButton buttonIncoming = ViewBindings.findChildViewById(rootView, id);
      if (buttonIncoming == null) {
        break missingId;
      }

      id = R.id.buttonOutgoing;
      MaterialButton buttonOutgoing = ViewBindings.findChildViewById(rootView, id);
      if (buttonOutgoing == null) {
        break missingId;
      }

      id = R.id.rootLayout;
      FrameLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      // The cast requires the layout root itself to be a LinearLayout; otherwise
      // ClassCastException is thrown.
      return new FragmentHolderBinding((LinearLayout) rootView, buttonIncoming, buttonOutgoing,
          rootLayout);
    }
    // For example, if both buttons exist but rootLayout does not, id still holds rootLayout's id
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
