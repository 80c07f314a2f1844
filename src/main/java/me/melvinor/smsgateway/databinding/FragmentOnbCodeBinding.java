/*
 * Gives typed access to the fragment_onb_code layout: a code entry field with its input layout,
 * buttons to continue, paste and use a password, and an included header, all inside a ScrollView
 * root. inflate always ends in bind, which resolves the views in declaration order and stops at
 * the first one missing. The header is found as a plain view and then handed to
 * IncludeOnbHeaderBinding.bind, so the result nests a second binding for the included layout. A
 * returned binding therefore has every field, including the nested header binding, set.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.melvinor.smsgateway.R;

public final class FragmentOnbCodeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final MaterialButton buttonPaste;

  @NonNull
  public final MaterialButton buttonUsePassword;

  @NonNull
  public final TextInputLayout codeLayout;

  @NonNull
  public final TextInputEditText editCode;

  /**
   * A nested binding rather than a view, so the header's own children are reached through header's
   * fields and not directly from this class.
   */
  @NonNull
  public final IncludeOnbHeaderBinding header;

  private FragmentOnbCodeBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonContinue, @NonNull MaterialButton buttonPaste,
      @NonNull MaterialButton buttonUsePassword, @NonNull TextInputLayout codeLayout,
      @NonNull TextInputEditText editCode, @NonNull IncludeOnbHeaderBinding header) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.buttonPaste = buttonPaste;
    this.buttonUsePassword = buttonUsePassword;
    this.codeLayout = codeLayout;
    this.editCode = editCode;
    this.header = header;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnbCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnbCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachToParent true is handled below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onb_code, parent, false);
    if (attachToParent) {
      // Adding the root manually when attachToParent is true places the ScrollView in the parent
      // before bind runs; bind does not depend on that.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnbCodeBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttonContinue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonPaste;
      MaterialButton buttonPaste = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaste == null) {
        break missingId;
      }

      id = R.id.buttonUsePassword;
      MaterialButton buttonUsePassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonUsePassword == null) {
        break missingId;
      }

      id = R.id.codeLayout;
      TextInputLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout == null) {
        break missingId;
      }

      id = R.id.editCode;
      TextInputEditText editCode = ViewBindings.findChildViewById(rootView, id);
      if (editCode == null) {
        break missingId;
      }

      // The header is checked last, so a missing header is reported only after all five other
      // views were found.
      id = R.id.header;
      // The lookup uses plain View because the header comes from an included layout; its root type
      // is left to IncludeOnbHeaderBinding.bind.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Any exception thrown while binding the header's own children comes out of this call and
      // skips the missingId message below, so such a failure is reported by that call rather than
      // here.
      IncludeOnbHeaderBinding headerBinding = IncludeOnbHeaderBinding.bind(header);

      // The cast requires a ScrollView root; any other root type throws ClassCastException after
      // every lookup has succeeded.
      return new FragmentOnbCodeBinding((ScrollView) rootView, buttonContinue, buttonPaste,
          buttonUsePassword, codeLayout, editCode, headerBinding);
    }
    // id holds the first lookup that failed; if editCode is absent the message names editCode and
    // the header is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
