/*
 * Gives typed access to the single-field edit dialog in dialog_edit_value: a text input and the
 * layout that wraps it, under a FrameLayout root. Callers inflate it without a parent, usually to
 * hand the root to a dialog, or call bind on an existing view. bind checks editValue first and
 * then valueLayout, and returns a binding only if both exist.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.melvinor.smsgateway.R;

public final class DialogEditValueBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText editValue;

  @NonNull
  public final TextInputLayout valueLayout;

  private DialogEditValueBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText editValue, @NonNull TextInputLayout valueLayout) {
    this.rootView = rootView;
    this.editValue = editValue;
    this.valueLayout = valueLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditValueBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the root is returned detached and without container
    // layout params, which suits a dialog that sets the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_value, parent, false);
    // The view is added manually after inflation, so attachToParent true also requires a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditValueBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.editValue;
      TextInputEditText editValue = ViewBindings.findChildViewById(rootView, id);
      if (editValue == null) {
        break missingId;
      }

      id = R.id.valueLayout;
      TextInputLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
      if (valueLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new DialogEditValueBinding((FrameLayout) rootView, editValue, valueLayout);
    }
    // If editValue is found but valueLayout is not, id still holds valueLayout's id, so the
    // exception names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
