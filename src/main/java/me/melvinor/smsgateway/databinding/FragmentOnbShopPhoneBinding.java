/*
 * Holds typed references to the views of the fragment_onb_shop_phone layout. These are name and
 * number inputs with their layouts, a register button with a circular progress indicator, an error
 * text, joining texts in a box, a SIM container, a no-SIM view and an included header. inflate
 * inflates the layout and passes its root to bind, which finds each view by id in a fixed order,
 * wraps the header in its own binding, and then builds the instance. Since the private constructor
 * runs only after every lookup succeeds, all public fields are non-null for the life of the
 * instance.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.melvinor.smsgateway.R;

public final class FragmentOnbShopPhoneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonRegister;

  @NonNull
  public final TextInputEditText editName;

  @NonNull
  public final TextInputEditText editNumber;

  @NonNull
  public final IncludeOnbHeaderBinding header;

  /**
   * joiningAgent, joiningBody, joiningTitle and joiningBox are four separate required lookups from
   * rootView; the texts are not reached through joiningBox.
   */
  @NonNull
  public final TextView joiningAgent;

  @NonNull
  public final TextView joiningBody;

  @NonNull
  public final LinearLayout joiningBox;

  @NonNull
  public final TextView joiningTitle;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final LinearLayout noSimCard;

  @NonNull
  public final TextInputLayout numberLayout;

  @NonNull
  public final CircularProgressIndicator progressRegister;

  @NonNull
  public final LinearLayout simContainer;

  @NonNull
  public final TextView textError;

  /**
   * Stores each argument unchanged; only bind calls it, so callers never see a partly filled
   * instance.
   */
  private FragmentOnbShopPhoneBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonRegister, @NonNull TextInputEditText editName,
      @NonNull TextInputEditText editNumber, @NonNull IncludeOnbHeaderBinding header,
      @NonNull TextView joiningAgent, @NonNull TextView joiningBody,
      @NonNull LinearLayout joiningBox, @NonNull TextView joiningTitle,
      @NonNull TextInputLayout nameLayout, @NonNull LinearLayout noSimCard,
      @NonNull TextInputLayout numberLayout, @NonNull CircularProgressIndicator progressRegister,
      @NonNull LinearLayout simContainer, @NonNull TextView textError) {
    this.rootView = rootView;
    this.buttonRegister = buttonRegister;
    this.editName = editName;
    this.editNumber = editNumber;
    this.header = header;
    this.joiningAgent = joiningAgent;
    this.joiningBody = joiningBody;
    this.joiningBox = joiningBox;
    this.joiningTitle = joiningTitle;
    this.nameLayout = nameLayout;
    this.noSimCard = noSimCard;
    this.numberLayout = numberLayout;
    this.progressRegister = progressRegister;
    this.simContainer = simContainer;
    this.textError = textError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnbShopPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnbShopPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters only; passing false keeps the returned view the
    // layout root instead of the parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_onb_shop_phone, parent, false);
    if (attachToParent) {
      // Throws on a null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnbShopPhoneBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its resource name.
    int id;
    missingId: {
      id = R.id.buttonRegister;
      MaterialButton buttonRegister = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegister == null) {
        break missingId;
      }

      id = R.id.editName;
      TextInputEditText editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.editNumber;
      TextInputEditText editNumber = ViewBindings.findChildViewById(rootView, id);
      if (editNumber == null) {
        break missingId;
      }

      id = R.id.header;
      // Found as a plain View, because IncludeOnbHeaderBinding.bind handles the include's contents
      // on the next step.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs before the joining, input-layout, SIM and error lookups, so a failure it raises is
      // reported ahead of any of theirs.
      IncludeOnbHeaderBinding binding_header = IncludeOnbHeaderBinding.bind(header);

      id = R.id.joiningAgent;
      TextView joiningAgent = ViewBindings.findChildViewById(rootView, id);
      if (joiningAgent == null) {
        break missingId;
      }

      id = R.id.joiningBody;
      TextView joiningBody = ViewBindings.findChildViewById(rootView, id);
      if (joiningBody == null) {
        break missingId;
      }

      id = R.id.joiningBox;
      LinearLayout joiningBox = ViewBindings.findChildViewById(rootView, id);
      if (joiningBox == null) {
        break missingId;
      }

      id = R.id.joiningTitle;
      TextView joiningTitle = ViewBindings.findChildViewById(rootView, id);
      if (joiningTitle == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.noSimCard;
      // Both noSimCard and simContainer must exist in the tree; a layout holding only one of them
      // fails here or at the simContainer check.
      LinearLayout noSimCard = ViewBindings.findChildViewById(rootView, id);
      if (noSimCard == null) {
        break missingId;
      }

      id = R.id.numberLayout;
      TextInputLayout numberLayout = ViewBindings.findChildViewById(rootView, id);
      if (numberLayout == null) {
        break missingId;
      }

      id = R.id.progressRegister;
      // Looked up like any other view; the found view must be a CircularProgressIndicator or a
      // subclass, or the assignment from the generic findChildViewById fails with
      // ClassCastException.
      CircularProgressIndicator progressRegister = ViewBindings.findChildViewById(rootView, id);
      if (progressRegister == null) {
        break missingId;
      }

      id = R.id.simContainer;
      LinearLayout simContainer = ViewBindings.findChildViewById(rootView, id);
      if (simContainer == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, with binding_header in place of the raw header
      // view; the root cast throws ClassCastException if rootView is not a ScrollView.
      return new FragmentOnbShopPhoneBinding((ScrollView) rootView, buttonRegister, editName,
          editNumber, binding_header, joiningAgent, joiningBody, joiningBox, joiningTitle, nameLayout,
          noSimCard, numberLayout, progressRegister, simContainer, textError);
    }
    // Example: with all views present except textError, every earlier check passes, id is left at
    // R.id.textError, and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
