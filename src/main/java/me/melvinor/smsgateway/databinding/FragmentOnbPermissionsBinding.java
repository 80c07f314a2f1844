/*
 * Holds typed references to the views of the fragment_onb_permissions layout: a continue button,
 * two divider views, a hint text, an included header and four rows that share one row binding
 * type. inflate inflates the layout and passes the root to bind, which looks up each required view
 * by id and wraps the included ones in their own bindings before building the instance. Because
 * the constructor is private and runs only after every lookup succeeds, each public field is
 * non-null.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import me.melvinor.smsgateway.R;

public final class FragmentOnbPermissionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final View dividerBattery;

  @NonNull
  public final View dividerNotifications;

  @NonNull
  public final IncludeOnbHeaderBinding header;

  /**
   * The four row fields share ItemPermissionRowBinding; each wraps a different row view, so the
   * views inside them are kept apart by the row they sit in.
   */
  @NonNull
  public final ItemPermissionRowBinding rowBattery;

  @NonNull
  public final ItemPermissionRowBinding rowNotifications;

  @NonNull
  public final ItemPermissionRowBinding rowPhone;

  @NonNull
  public final ItemPermissionRowBinding rowSms;

  @NonNull
  public final TextView textRequiredHint;

  /**
   * Receives already-bound row and header objects rather than their raw views.
   */
  private FragmentOnbPermissionsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonContinue, @NonNull View dividerBattery,
      @NonNull View dividerNotifications, @NonNull IncludeOnbHeaderBinding header,
      @NonNull ItemPermissionRowBinding rowBattery,
      @NonNull ItemPermissionRowBinding rowNotifications,
      @NonNull ItemPermissionRowBinding rowPhone, @NonNull ItemPermissionRowBinding rowSms,
      @NonNull TextView textRequiredHint) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.dividerBattery = dividerBattery;
    this.dividerNotifications = dividerNotifications;
    this.header = header;
    this.rowBattery = rowBattery;
    this.rowNotifications = rowNotifications;
    this.rowPhone = rowPhone;
    this.rowSms = rowSms;
    this.textRequiredHint = textRequiredHint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnbPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnbPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root; attaching there would make it
    // return the parent, which is not the tree bind expects.
    View root = inflater.inflate(R.layout.fragment_onb_permissions, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnbPermissionsBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its resource name.
    int id;
    missingId: {
      id = R.id.buttonContinue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.dividerBattery;
      View dividerBattery = ViewBindings.findChildViewById(rootView, id);
      if (dividerBattery == null) {
        break missingId;
      }

      id = R.id.dividerNotifications;
      View dividerNotifications = ViewBindings.findChildViewById(rootView, id);
      if (dividerNotifications == null) {
        break missingId;
      }

      id = R.id.header;
      // The header, like the rows below, is found as a plain View and handed to its own binding's
      // bind, whose result replaces the raw view in the instance.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      IncludeOnbHeaderBinding binding_header = IncludeOnbHeaderBinding.bind(header);

      id = R.id.rowBattery;
      View rowBattery = ViewBindings.findChildViewById(rootView, id);
      if (rowBattery == null) {
        break missingId;
      }
      // Each row is bound right after it is found, so a failure inside rowBattery surfaces before
      // rowNotifications, rowPhone, rowSms or textRequiredHint are even looked up.
      ItemPermissionRowBinding binding_rowBattery = ItemPermissionRowBinding.bind(rowBattery);

      id = R.id.rowNotifications;
      View rowNotifications = ViewBindings.findChildViewById(rootView, id);
      if (rowNotifications == null) {
        break missingId;
      }
      ItemPermissionRowBinding binding_rowNotifications = ItemPermissionRowBinding.bind(rowNotifications);

      id = R.id.rowPhone;
      View rowPhone = ViewBindings.findChildViewById(rootView, id);
      if (rowPhone == null) {
        break missingId;
      }
      ItemPermissionRowBinding binding_rowPhone = ItemPermissionRowBinding.bind(rowPhone);

      id = R.id.rowSms;
      View rowSms = ViewBindings.findChildViewById(rootView, id);
      if (rowSms == null) {
        break missingId;
      }
      ItemPermissionRowBinding binding_rowSms = ItemPermissionRowBinding.bind(rowSms);

      id = R.id.textRequiredHint;
      TextView textRequiredHint = ViewBindings.findChildViewById(rootView, id);
      if (textRequiredHint == null) {
        break missingId;
      }

      // The ScrollView cast fails with ClassCastException if bind was called on a tree whose root
      // is some other view type.
      return new FragmentOnbPermissionsBinding((ScrollView) rootView, buttonContinue,
          dividerBattery, dividerNotifications, binding_header, binding_rowBattery,
          binding_rowNotifications, binding_rowPhone, binding_rowSms, textRequiredHint);
    }
    // For example, a layout with every row but no textRequiredHint passes all nested binds and
    // breaks at the last check, so the message names textRequiredHint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
