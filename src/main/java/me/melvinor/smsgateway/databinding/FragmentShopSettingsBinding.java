/*
 * Binds the shop settings screen to typed fields. inflate builds the view tree from
 * R.layout.fragment_shop_settings and passes it to bind. bind looks up every required child by id
 * and wraps the included header and the thirteen settings rows in their own bindings. Only after
 * all of that succeeds does it build the instance. Callers reach views through the public final
 * fields and the root through getRoot, and every reference is fixed at construction, so an
 * instance stays tied to the one tree it was bound from.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import me.melvinor.smsgateway.R;

/**
 * Holds direct references to the views of one inflated shop settings layout, so code that updates
 * the screen avoids repeated id searches; every field is non-null once bind returns.
 */
public final class FragmentShopSettingsBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot with its concrete
   * NestedScrollView type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialCardView cardProfile;

  @NonNull
  public final View dividerSupport;

  /**
   * A nested binding rather than a view, so the header's own children are reached through header's
   * fields instead of being declared here.
   */
  @NonNull
  public final IncludeTabHeaderBinding header;

  /**
   * Each row field is an ItemSettingsRowBinding over one included row, so all thirteen rows expose
   * the same member names and differ only in which included view they wrap.
   */
  @NonNull
  public final ItemSettingsRowBinding rowAutostart;

  @NonNull
  public final ItemSettingsRowBinding rowBattery;

  @NonNull
  public final ItemSettingsRowBinding rowCustomerOnly;

  @NonNull
  public final ItemSettingsRowBinding rowHowItWorks;

  @NonNull
  public final ItemSettingsRowBinding rowNotifications;

  @NonNull
  public final ItemSettingsRowBinding rowShare;

  @NonNull
  public final ItemSettingsRowBinding rowShopName;

  @NonNull
  public final ItemSettingsRowBinding rowShopNumber;

  @NonNull
  public final ItemSettingsRowBinding rowShopSim;

  @NonNull
  public final ItemSettingsRowBinding rowSupport;

  @NonNull
  public final ItemSettingsRowBinding rowTechnical;

  @NonNull
  public final ItemSettingsRowBinding rowUnlink;

  @NonNull
  public final ItemSettingsRowBinding rowUpdate;

  @NonNull
  public final TextView textAvatar;

  @NonNull
  public final TextView textLinked;

  @NonNull
  public final TextView textProfileName;

  @NonNull
  public final TextView textProfileNumber;

  @NonNull
  public final TextView textVersion;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument; the constructor only stores references.
   */
  private FragmentShopSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView cardProfile, @NonNull View dividerSupport,
      @NonNull IncludeTabHeaderBinding header, @NonNull ItemSettingsRowBinding rowAutostart,
      @NonNull ItemSettingsRowBinding rowBattery, @NonNull ItemSettingsRowBinding rowCustomerOnly,
      @NonNull ItemSettingsRowBinding rowHowItWorks,
      @NonNull ItemSettingsRowBinding rowNotifications, @NonNull ItemSettingsRowBinding rowShare,
      @NonNull ItemSettingsRowBinding rowShopName, @NonNull ItemSettingsRowBinding rowShopNumber,
      @NonNull ItemSettingsRowBinding rowShopSim, @NonNull ItemSettingsRowBinding rowSupport,
      @NonNull ItemSettingsRowBinding rowTechnical, @NonNull ItemSettingsRowBinding rowUnlink,
      @NonNull ItemSettingsRowBinding rowUpdate, @NonNull TextView textAvatar,
      @NonNull TextView textLinked, @NonNull TextView textProfileName,
      @NonNull TextView textProfileNumber, @NonNull TextView textVersion) {
    this.rootView = rootView;
    this.cardProfile = cardProfile;
    this.dividerSupport = dividerSupport;
    this.header = header;
    this.rowAutostart = rowAutostart;
    this.rowBattery = rowBattery;
    this.rowCustomerOnly = rowCustomerOnly;
    this.rowHowItWorks = rowHowItWorks;
    this.rowNotifications = rowNotifications;
    this.rowShare = rowShare;
    this.rowShopName = rowShopName;
    this.rowShopNumber = rowShopNumber;
    this.rowShopSim = rowShopSim;
    this.rowSupport = rowSupport;
    this.rowTechnical = rowTechnical;
    this.rowUnlink = rowUnlink;
    this.rowUpdate = rowUpdate;
    this.textAvatar = textAvatar;
    this.textLinked = textLinked;
    this.textProfileName = textProfileName;
    this.textProfileNumber = textProfileNumber;
    this.textVersion = textVersion;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShopSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container; use the three-argument
    // form when a parent's params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShopSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root itself, since inflating
    // with true would return the parent; parent is still passed so the root gets layout params
    // generated by that parent.
    View root = inflater.inflate(R.layout.fragment_shop_settings, parent, false);
    // A true attachToParent requires a non-null parent; the root is added after inflation and
    // before its children are bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShopSettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Each step sets id before its search, so a break leaves id naming the view that was absent.
    // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
    // only the first missing view in this order is reported.
    missingId: {
      id = R.id.cardProfile;
      MaterialCardView cardProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardProfile == null) {
        break missingId;
      }

      id = R.id.dividerSupport;
      View dividerSupport = ViewBindings.findChildViewById(rootView, id);
      if (dividerSupport == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Binding the included header runs that layout's own lookups; if one of its children is
      // missing, its NullPointerException propagates from here and names the header's child, not
      // an id of this layout.
      IncludeTabHeaderBinding headerBinding = IncludeTabHeaderBinding.bind(header);

      id = R.id.rowAutostart;
      View rowAutostart = ViewBindings.findChildViewById(rootView, id);
      if (rowAutostart == null) {
        break missingId;
      }
      // The same pattern repeats for every row: find the included root by this layout's id, stop
      // if absent, then bind the row's children, which throws for the row's own missing views.
      ItemSettingsRowBinding rowAutostartBinding = ItemSettingsRowBinding.bind(rowAutostart);

      id = R.id.rowBattery;
      View rowBattery = ViewBindings.findChildViewById(rootView, id);
      if (rowBattery == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowBatteryBinding = ItemSettingsRowBinding.bind(rowBattery);

      id = R.id.rowCustomerOnly;
      View rowCustomerOnly = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerOnly == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowCustomerOnlyBinding = ItemSettingsRowBinding.bind(rowCustomerOnly);

      id = R.id.rowHowItWorks;
      View rowHowItWorks = ViewBindings.findChildViewById(rootView, id);
      if (rowHowItWorks == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowHowItWorksBinding = ItemSettingsRowBinding.bind(rowHowItWorks);

      id = R.id.rowNotifications;
      View rowNotifications = ViewBindings.findChildViewById(rootView, id);
      if (rowNotifications == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowNotificationsBinding = ItemSettingsRowBinding.bind(rowNotifications);

      id = R.id.rowShare;
      View rowShare = ViewBindings.findChildViewById(rootView, id);
      if (rowShare == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowShareBinding = ItemSettingsRowBinding.bind(rowShare);

      id = R.id.rowShopName;
      View rowShopName = ViewBindings.findChildViewById(rootView, id);
      if (rowShopName == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowShopNameBinding = ItemSettingsRowBinding.bind(rowShopName);

      id = R.id.rowShopNumber;
      View rowShopNumber = ViewBindings.findChildViewById(rootView, id);
      if (rowShopNumber == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowShopNumberBinding = ItemSettingsRowBinding.bind(rowShopNumber);

      id = R.id.rowShopSim;
      View rowShopSim = ViewBindings.findChildViewById(rootView, id);
      if (rowShopSim == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowShopSimBinding = ItemSettingsRowBinding.bind(rowShopSim);

      id = R.id.rowSupport;
      View rowSupport = ViewBindings.findChildViewById(rootView, id);
      if (rowSupport == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowSupportBinding = ItemSettingsRowBinding.bind(rowSupport);

      id = R.id.rowTechnical;
      View rowTechnical = ViewBindings.findChildViewById(rootView, id);
      if (rowTechnical == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowTechnicalBinding = ItemSettingsRowBinding.bind(rowTechnical);

      id = R.id.rowUnlink;
      View rowUnlink = ViewBindings.findChildViewById(rootView, id);
      if (rowUnlink == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowUnlinkBinding = ItemSettingsRowBinding.bind(rowUnlink);

      id = R.id.rowUpdate;
      View rowUpdate = ViewBindings.findChildViewById(rootView, id);
      if (rowUpdate == null) {
        break missingId;
      }
      ItemSettingsRowBinding rowUpdateBinding = ItemSettingsRowBinding.bind(rowUpdate);

      id = R.id.textAvatar;
      TextView textAvatar = ViewBindings.findChildViewById(rootView, id);
      if (textAvatar == null) {
        break missingId;
      }

      id = R.id.textLinked;
      TextView textLinked = ViewBindings.findChildViewById(rootView, id);
      if (textLinked == null) {
        break missingId;
      }

      id = R.id.textProfileName;
      TextView textProfileName = ViewBindings.findChildViewById(rootView, id);
      if (textProfileName == null) {
        break missingId;
      }

      id = R.id.textProfileNumber;
      TextView textProfileNumber = ViewBindings.findChildViewById(rootView, id);
      if (textProfileNumber == null) {
        break missingId;
      }

      id = R.id.textVersion;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      // The cast to NestedScrollView runs only after every lookup has succeeded, so a root of
      // another type surfaces as a ClassCastException rather than as a missing-view error.
      return new FragmentShopSettingsBinding((NestedScrollView) rootView, cardProfile,
          dividerSupport, headerBinding, rowAutostartBinding, rowBatteryBinding,
          rowCustomerOnlyBinding, rowHowItWorksBinding, rowNotificationsBinding, rowShareBinding,
          rowShopNameBinding, rowShopNumberBinding, rowShopSimBinding, rowSupportBinding,
          rowTechnicalBinding, rowUnlinkBinding, rowUpdateBinding, textAvatar, textLinked,
          textProfileName, textProfileNumber, textVersion);
    }
    // Reached only through a break. getResourceName turns the numeric id into its package:id/name
    // form, so if only textVersion were absent, the message would end in id/textVersion; an id
    // with no resource entry raises Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
