/*
 * Binds the how-it-works sheet layout, exposing its confirm button and the container that holds
 * the steps. bind requires both children and throws with the first missing ID's resource name.
 * inflate builds the layout and delegates to bind.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import me.melvinor.smsgateway.R;

public final class SheetHowItWorksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonGotIt;

  @NonNull
  public final LinearLayout stepsContainer;

  private SheetHowItWorksBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonGotIt, @NonNull LinearLayout stepsContainer) {
    this.rootView = rootView;
    this.buttonGotIt = buttonGotIt;
    this.stepsContainer = stepsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetHowItWorksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the sheet detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetHowItWorksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done only by addView, and only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.sheet_how_it_works, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetHowItWorksBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // buttonGotIt is checked first, so a layout missing both children reports buttonGotIt.
      id = R.id.buttonGotIt;
      MaterialButton buttonGotIt = ViewBindings.findChildViewById(rootView, id);
      if (buttonGotIt == null) {
        break missingId;
      }

      id = R.id.stepsContainer;
      LinearLayout stepsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepsContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new SheetHowItWorksBinding((LinearLayout) rootView, buttonGotIt, stepsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
