/*
 * Binds the onboarding header layout, whose root is a FrameLayout holding a back button, a step
 * label and a title. inflate builds R.layout.include_onb_header and passes it straight to bind.
 * bind can also be called on a header view that was already inflated elsewhere, without inflating
 * it again. A missing child stops binding with a NullPointerException that names it.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.melvinor.smsgateway.R;

public final class IncludeOnbHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final TextView textStep;

  @NonNull
  public final TextView textTitle;

  private IncludeOnbHeaderBinding(@NonNull FrameLayout rootView, @NonNull ImageButton buttonBack,
      @NonNull TextView textStep, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textStep = textStep;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeOnbHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeOnbHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view afterwards, so root is this header's FrameLayout and not
    // the parent; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.include_onb_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeOnbHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The lookups run in the order buttonBack, textStep, textTitle, and that order decides which
      // id is reported when several are absent.
      id = R.id.buttonBack;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.textStep;
      TextView textStep = ViewBindings.findChildViewById(rootView, id);
      if (textStep == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all three children are found, so a wrong root type
      // shows up as a ClassCastException and not as a missing view.
      return new IncludeOnbHeaderBinding((FrameLayout) rootView, buttonBack, textStep, textTitle);
    }
    // Turns the id left by the break into its resource name for the message; a missing textStep,
    // for example, is reported with a name ending in id/textStep.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
