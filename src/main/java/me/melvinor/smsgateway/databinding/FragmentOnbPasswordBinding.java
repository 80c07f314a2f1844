/*
 * Holds typed references to the views of the fragment_onb_password layout, including a nested
 * binding for the included header section. inflate inflates the layout and passes its root to
 * bind. bind finds each required view by id, wraps the header view in IncludeOnbHeaderBinding, and
 * only then builds the instance, so no public field is ever null.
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

public final class FragmentOnbPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final MaterialButton buttonUseCode;

  @NonNull
  public final TextInputEditText editPassword;

  @NonNull
  public final TextInputEditText editUsername;

  @NonNull
  public final IncludeOnbHeaderBinding header;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * Only bind calls this, after every lookup has succeeded; header arrives already bound rather
   * than as a raw view.
   */
  private FragmentOnbPasswordBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonContinue, @NonNull MaterialButton buttonUseCode,
      @NonNull TextInputEditText editPassword, @NonNull TextInputEditText editUsername,
      @NonNull IncludeOnbHeaderBinding header, @NonNull TextInputLayout passwordLayout,
      @NonNull TextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.buttonUseCode = buttonUseCode;
    this.editPassword = editPassword;
    this.editUsername = editUsername;
    this.header = header;
    this.passwordLayout = passwordLayout;
    this.usernameLayout = usernameLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnbPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnbPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching is done separately below, so the
    // returned view stays the layout root that bind expects.
    View root = inflater.inflate(R.layout.fragment_onb_password, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnbPasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its resource name.
    int id;
    missingId: {
      id = R.id.buttonContinue;
      // findChildViewById searches the views beneath rootView and returns null when the id is
      // absent; a null here sends control to the throw after the block.
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonUseCode;
      MaterialButton buttonUseCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonUseCode == null) {
        break missingId;
      }

      id = R.id.editPassword;
      TextInputEditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.editUsername;
      TextInputEditText editUsername = ViewBindings.findChildViewById(rootView, id);
      if (editUsername == null) {
        break missingId;
      }

      id = R.id.header;
      // The include's root is fetched as a plain View, because its own binding class, not this
      // one, holds the typed references inside it.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind runs before passwordLayout and usernameLayout are looked up, so any
      // failure it raises surfaces ahead of theirs.
      IncludeOnbHeaderBinding binding_header = IncludeOnbHeaderBinding.bind(header);

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.usernameLayout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      return new FragmentOnbPasswordBinding((ScrollView) rootView, buttonContinue, buttonUseCode,
          editPassword, editUsername, binding_header, passwordLayout, usernameLayout);
    }
    // Only reached through a break, with id holding the first missing view. For example, a layout
    // lacking editUsername yields a message naming editUsername even if usernameLayout is also
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
