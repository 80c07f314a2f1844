/*
 * Gives typed access to the server settings dialog in dialog_server_settings: text fields for a
 * URL and a token, each with its wrapping input layout, under a LinearLayout root. inflate and
 * bind share one path; bind resolves editToken, editUrl, tokenLayout and urlLayout in that order
 * and stops at the first missing one. Any binding it returns has all four fields non-null, so
 * callers can read and write both fields and set errors on the input layouts without checks.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.melvinor.smsgateway.R;

public final class DialogServerSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Token text field; callers read and write its text here, while hints and error messages go on
   * tokenLayout.
   */
  @NonNull
  public final TextInputEditText editToken;

  /**
   * URL text field; its hints and errors go on urlLayout rather than on this view.
   */
  @NonNull
  public final TextInputEditText editUrl;

  @NonNull
  public final TextInputLayout tokenLayout;

  @NonNull
  public final TextInputLayout urlLayout;

  private DialogServerSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editToken, @NonNull TextInputEditText editUrl,
      @NonNull TextInputLayout tokenLayout, @NonNull TextInputLayout urlLayout) {
    this.rootView = rootView;
    this.editToken = editToken;
    this.editUrl = editUrl;
    this.tokenLayout = tokenLayout;
    this.urlLayout = urlLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent layout params, ready to be set as a dialog's content
    // view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_server_settings, parent, false);
    // The inflater never attaches; this manual addView makes a non-null parent a precondition when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServerSettingsBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.editToken;
      TextInputEditText editToken = ViewBindings.findChildViewById(rootView, id);
      if (editToken == null) {
        break missingId;
      }

      id = R.id.editUrl;
      TextInputEditText editUrl = ViewBindings.findChildViewById(rootView, id);
      if (editUrl == null) {
        break missingId;
      }

      id = R.id.tokenLayout;
      TextInputLayout tokenLayout = ViewBindings.findChildViewById(rootView, id);
      if (tokenLayout == null) {
        break missingId;
      }

      id = R.id.urlLayout;
      TextInputLayout urlLayout = ViewBindings.findChildViewById(rootView, id);
      if (urlLayout == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException after
      // all four lookups have succeeded.
      return new DialogServerSettingsBinding((LinearLayout) rootView, editToken, editUrl,
          tokenLayout, urlLayout);
    }
    // Because lookups stop at the first failure, only one missing view is reported per call, e.g.
    // with tokenLayout and urlLayout both absent only tokenLayout is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
