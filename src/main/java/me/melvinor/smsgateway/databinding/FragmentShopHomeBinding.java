/*
 * Holds typed references to every view of the shop home layout, so callers reach each view without
 * their own lookups. An instance comes from inflate, which inflates R.layout.fragment_shop_home
 * and passes the root to bind, or from bind directly on a root that already exists. bind finds
 * each required child by ID and wraps the seven attention cards in their own
 * ItemAttentionCardBinding. It builds the binding only once every view is found; the first absent
 * ID aborts with an exception naming that ID.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import me.melvinor.smsgateway.R;

/**
 * Every field is final and set once in the private constructor, so an instance always points at
 * the one view tree it was bound to; a re-inflated layout needs a new instance from bind.
 */
public final class FragmentShopHomeBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root it is given to NestedScrollView, so the layout's top
   * element must be of that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the nested binding built from the child with this ID, not the child view itself, so the
   * card's inner views are reached through this object; the same holds for the other six attention
   * fields.
   */
  @NonNull
  public final ItemAttentionCardBinding attentionBattery;

  /**
   * Looked up on its own, separately from the seven card bindings; bind never checks that the
   * cards are its children.
   */
  @NonNull
  public final LinearLayout attentionContainer;

  @NonNull
  public final ItemAttentionCardBinding attentionFailing;

  @NonNull
  public final ItemAttentionCardBinding attentionNotifications;

  @NonNull
  public final ItemAttentionCardBinding attentionPaused;

  @NonNull
  public final ItemAttentionCardBinding attentionSms;

  @NonNull
  public final ItemAttentionCardBinding attentionUnlinked;

  @NonNull
  public final ItemAttentionCardBinding attentionUpdate;

  @NonNull
  public final MaterialButton buttonEmptyShare;

  @NonNull
  public final ImageButton buttonMenu;

  @NonNull
  public final MaterialCardView buttonPower;

  @NonNull
  public final MaterialButton buttonSeeAll;

  @NonNull
  public final ImageButton buttonShare;

  @NonNull
  public final MaterialCardView cardPromo;

  @NonNull
  public final MaterialCardView cardRecent;

  @NonNull
  public final MaterialCardView cardToday;

  @NonNull
  public final LinearLayout emptyState;

  /**
   * Fields typed plain View, such as haloInner, haloOuter, pulseRing and statusDot, expose only
   * View methods; anything more specific needs a cast by the caller.
   */
  @NonNull
  public final View haloInner;

  @NonNull
  public final View haloOuter;

  @NonNull
  public final FrameLayout hero;

  @NonNull
  public final ImageView imagePower;

  @NonNull
  public final FrameLayout powerArea;

  @NonNull
  public final View pulseRing;

  @NonNull
  public final RecyclerView recyclerRecent;

  /**
   * No ID lookup fills this field: bind reuses the root, so scroll and getRoot() return the same
   * instance.
   */
  @NonNull
  public final NestedScrollView scroll;

  /**
   * The three label and value pairs are six separate fields, and bind requires all six to exist.
   */
  @NonNull
  public final TextView stat1Label;

  @NonNull
  public final TextView stat1Value;

  @NonNull
  public final TextView stat2Label;

  @NonNull
  public final TextView stat2Value;

  @NonNull
  public final TextView stat3Label;

  @NonNull
  public final TextView stat3Value;

  @NonNull
  public final View statusDot;

  @NonNull
  public final LinearLayout statusPill;

  @NonNull
  public final TextView textEmptyTitle;

  @NonNull
  public final TextView textPartner;

  @NonNull
  public final TextView textRecentTitle;

  @NonNull
  public final TextView textShopName;

  @NonNull
  public final TextView textShopNumber;

  @NonNull
  public final TextView textShopState;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textToday;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null;
   * the constructor stores references and does no checks of its own.
   */
  private FragmentShopHomeBinding(@NonNull NestedScrollView rootView,
      @NonNull ItemAttentionCardBinding attentionBattery,
      @NonNull LinearLayout attentionContainer,
      @NonNull ItemAttentionCardBinding attentionFailing,
      @NonNull ItemAttentionCardBinding attentionNotifications,
      @NonNull ItemAttentionCardBinding attentionPaused,
      @NonNull ItemAttentionCardBinding attentionSms,
      @NonNull ItemAttentionCardBinding attentionUnlinked,
      @NonNull ItemAttentionCardBinding attentionUpdate,
      @NonNull MaterialButton buttonEmptyShare, @NonNull ImageButton buttonMenu,
      @NonNull MaterialCardView buttonPower, @NonNull MaterialButton buttonSeeAll,
      @NonNull ImageButton buttonShare, @NonNull MaterialCardView cardPromo,
      @NonNull MaterialCardView cardRecent, @NonNull MaterialCardView cardToday,
      @NonNull LinearLayout emptyState, @NonNull View haloInner, @NonNull View haloOuter,
      @NonNull FrameLayout hero, @NonNull ImageView imagePower, @NonNull FrameLayout powerArea,
      @NonNull View pulseRing, @NonNull RecyclerView recyclerRecent,
      @NonNull NestedScrollView scroll, @NonNull TextView stat1Label,
      @NonNull TextView stat1Value, @NonNull TextView stat2Label, @NonNull TextView stat2Value,
      @NonNull TextView stat3Label, @NonNull TextView stat3Value, @NonNull View statusDot,
      @NonNull LinearLayout statusPill, @NonNull TextView textEmptyTitle,
      @NonNull TextView textPartner, @NonNull TextView textRecentTitle,
      @NonNull TextView textShopName, @NonNull TextView textShopNumber,
      @NonNull TextView textShopState, @NonNull TextView textStatus, @NonNull TextView textToday) {
    // Plain stores with no other work, so constructing a binding changes nothing about the views
    // themselves.
    this.rootView = rootView;
    this.attentionBattery = attentionBattery;
    this.attentionContainer = attentionContainer;
    this.attentionFailing = attentionFailing;
    this.attentionNotifications = attentionNotifications;
    this.attentionPaused = attentionPaused;
    this.attentionSms = attentionSms;
    this.attentionUnlinked = attentionUnlinked;
    this.attentionUpdate = attentionUpdate;
    this.buttonEmptyShare = buttonEmptyShare;
    this.buttonMenu = buttonMenu;
    this.buttonPower = buttonPower;
    this.buttonSeeAll = buttonSeeAll;
    this.buttonShare = buttonShare;
    this.cardPromo = cardPromo;
    this.cardRecent = cardRecent;
    this.cardToday = cardToday;
    this.emptyState = emptyState;
    this.haloInner = haloInner;
    this.haloOuter = haloOuter;
    this.hero = hero;
    this.imagePower = imagePower;
    this.powerArea = powerArea;
    this.pulseRing = pulseRing;
    this.recyclerRecent = recyclerRecent;
    this.scroll = scroll;
    this.stat1Label = stat1Label;
    this.stat1Value = stat1Value;
    this.stat2Label = stat2Label;
    this.stat2Value = stat2Value;
    this.stat3Label = stat3Label;
    this.stat3Value = stat3Value;
    this.statusDot = statusDot;
    this.statusPill = statusPill;
    this.textEmptyTitle = textEmptyTitle;
    this.textPartner = textPartner;
    this.textRecentTitle = textRecentTitle;
    this.textShopName = textShopName;
    this.textShopNumber = textShopNumber;
    this.textShopState = textShopState;
    this.textStatus = textStatus;
    this.textToday = textToday;
  }

  /**
   * Meets the ViewBinding contract by returning the exact view passed to bind, whether or not
   * inflate attached it to a parent.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching. Without a parent, LayoutInflater drops the
   * root's layout_width and layout_height params, and the caller must add the returned root to a
   * hierarchy itself.
   */
  @NonNull
  public static FragmentShopHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShopHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false and handled below, so inflate always returns the layout
    // root itself; if true were passed, inflate would return the parent and bind would search from
    // the wrong view.
    View root = inflater.inflate(R.layout.fragment_shop_home, parent, false);
    // A caller passing true must also pass a parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing ID throws while the root already sits inside the
    // parent.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the root's descendants for each ID. The method returns
   * only when every lookup succeeds and otherwise always throws.
   */
  @NonNull
  public static FragmentShopHomeBinding bind(@NonNull View rootView) {
    // The body references the view IDs in this order.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below. The return at the
    // end of the block is the only normal exit, and id is declared outside it so that it still
    // holds the failing ID after a break.
    missingId: {
      // Example: if the battery card is found but attentionContainer is absent, id was last set to
      // R.id.attentionContainer, the break skips every later step, and the exception names that
      // resource.
      id = R.id.attentionBattery;
      // Found as a plain View because only its nested binding is stored; the raw card view is not
      // kept in any field.
      View attentionBattery = ViewBindings.findChildViewById(rootView, id);
      if (attentionBattery == null) {
        break missingId;
      }
      ItemAttentionCardBinding binding_attentionBattery = ItemAttentionCardBinding.bind(attentionBattery);

      id = R.id.attentionContainer;
      // Typed directly as LinearLayout; unlike the cards, no nested binding is made for it.
      LinearLayout attentionContainer = ViewBindings.findChildViewById(rootView, id);
      if (attentionContainer == null) {
        break missingId;
      }

      id = R.id.attentionFailing;
      View attentionFailing = ViewBindings.findChildViewById(rootView, id);
      if (attentionFailing == null) {
        break missingId;
      }
      ItemAttentionCardBinding binding_attentionFailing = ItemAttentionCardBinding.bind(attentionFailing);

      id = R.id.attentionNotifications;
      View attentionNotifications = ViewBindings.findChildViewById(rootView, id);
      if (attentionNotifications == null) {
        break missingId;
      }
      ItemAttentionCardBinding binding_attentionNotifications = ItemAttentionCardBinding.bind(attentionNotifications);

      id = R.id.attentionPaused;
      View attentionPaused = ViewBindings.findChildViewById(rootView, id);
      if (attentionPaused == null) {
        break missingId;
      }
      ItemAttentionCardBinding binding_attentionPaused = ItemAttentionCardBinding.bind(attentionPaused);

      id = R.id.attentionSms;
      View attentionSms = ViewBindings.findChildViewById(rootView, id);
      if (attentionSms == null) {
        break missingId;
      }
      ItemAttentionCardBinding binding_attentionSms = ItemAttentionCardBinding.bind(attentionSms);

      id = R.id.attentionUnlinked;
      View attentionUnlinked = ViewBindings.findChildViewById(rootView, id);
      if (attentionUnlinked == null) {
        break missingId;
      }
      ItemAttentionCardBinding binding_attentionUnlinked = ItemAttentionCardBinding.bind(attentionUnlinked);

      id = R.id.attentionUpdate;
      View attentionUpdate = ViewBindings.findChildViewById(rootView, id);
      if (attentionUpdate == null) {
        break missingId;
      }
      ItemAttentionCardBinding binding_attentionUpdate = ItemAttentionCardBinding.bind(attentionUpdate);

      id = R.id.buttonEmptyShare;
      MaterialButton buttonEmptyShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmptyShare == null) {
        break missingId;
      }

      id = R.id.buttonMenu;
      ImageButton buttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (buttonMenu == null) {
        break missingId;
      }

      id = R.id.buttonPower;
      // The declared type must match the layout element. findChildViewById returns whatever type
      // the assignment asks for, so a MaterialCardView variable over some other widget fails with
      // ClassCastException, not the missing-ID exception.
      MaterialCardView buttonPower = ViewBindings.findChildViewById(rootView, id);
      if (buttonPower == null) {
        break missingId;
      }

      id = R.id.buttonSeeAll;
      MaterialButton buttonSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonSeeAll == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      ImageButton buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.cardPromo;
      MaterialCardView cardPromo = ViewBindings.findChildViewById(rootView, id);
      if (cardPromo == null) {
        break missingId;
      }

      id = R.id.cardRecent;
      MaterialCardView cardRecent = ViewBindings.findChildViewById(rootView, id);
      if (cardRecent == null) {
        break missingId;
      }

      id = R.id.cardToday;
      MaterialCardView cardToday = ViewBindings.findChildViewById(rootView, id);
      if (cardToday == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.haloInner;
      View haloInner = ViewBindings.findChildViewById(rootView, id);
      if (haloInner == null) {
        break missingId;
      }

      id = R.id.haloOuter;
      View haloOuter = ViewBindings.findChildViewById(rootView, id);
      if (haloOuter == null) {
        break missingId;
      }

      id = R.id.hero;
      FrameLayout hero = ViewBindings.findChildViewById(rootView, id);
      if (hero == null) {
        break missingId;
      }

      id = R.id.imagePower;
      ImageView imagePower = ViewBindings.findChildViewById(rootView, id);
      if (imagePower == null) {
        break missingId;
      }

      id = R.id.powerArea;
      FrameLayout powerArea = ViewBindings.findChildViewById(rootView, id);
      if (powerArea == null) {
        break missingId;
      }

      id = R.id.pulseRing;
      View pulseRing = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing == null) {
        break missingId;
      }

      id = R.id.recyclerRecent;
      // Only located here; the binding sets no adapter or layout manager, so the caller must
      // configure the list before it shows items.
      RecyclerView recyclerRecent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRecent == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a NestedScrollView, and this
      // step can never break to missingId.
      NestedScrollView scroll = (NestedScrollView) rootView;

      id = R.id.stat1Label;
      TextView stat1Label = ViewBindings.findChildViewById(rootView, id);
      if (stat1Label == null) {
        break missingId;
      }

      id = R.id.stat1Value;
      TextView stat1Value = ViewBindings.findChildViewById(rootView, id);
      if (stat1Value == null) {
        break missingId;
      }

      id = R.id.stat2Label;
      TextView stat2Label = ViewBindings.findChildViewById(rootView, id);
      if (stat2Label == null) {
        break missingId;
      }

      id = R.id.stat2Value;
      TextView stat2Value = ViewBindings.findChildViewById(rootView, id);
      if (stat2Value == null) {
        break missingId;
      }

      id = R.id.stat3Label;
      TextView stat3Label = ViewBindings.findChildViewById(rootView, id);
      if (stat3Label == null) {
        break missingId;
      }

      id = R.id.stat3Value;
      TextView stat3Value = ViewBindings.findChildViewById(rootView, id);
      if (stat3Value == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusPill;
      LinearLayout statusPill = ViewBindings.findChildViewById(rootView, id);
      if (statusPill == null) {
        break missingId;
      }

      id = R.id.textEmptyTitle;
      TextView textEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyTitle == null) {
        break missingId;
      }

      id = R.id.textPartner;
      TextView textPartner = ViewBindings.findChildViewById(rootView, id);
      if (textPartner == null) {
        break missingId;
      }

      id = R.id.textRecentTitle;
      TextView textRecentTitle = ViewBindings.findChildViewById(rootView, id);
      if (textRecentTitle == null) {
        break missingId;
      }

      id = R.id.textShopName;
      TextView textShopName = ViewBindings.findChildViewById(rootView, id);
      if (textShopName == null) {
        break missingId;
      }

      id = R.id.textShopNumber;
      TextView textShopNumber = ViewBindings.findChildViewById(rootView, id);
      if (textShopNumber == null) {
        break missingId;
      }

      id = R.id.textShopState;
      TextView textShopState = ViewBindings.findChildViewById(rootView, id);
      if (textShopState == null) {
        break missingId;
      }

      id = R.id.textStatus;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.textToday;
      TextView textToday = ViewBindings.findChildViewById(rootView, id);
      if (textToday == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast again for rootView, so rootView
      // and scroll refer to the same object. Arguments must follow the constructor's parameter
      // order exactly; many neighbours share a type, such as the TextViews, so a swapped pair
      // would still compile.
      return new FragmentShopHomeBinding((NestedScrollView) rootView, binding_attentionBattery,
          attentionContainer, binding_attentionFailing, binding_attentionNotifications,
          binding_attentionPaused, binding_attentionSms, binding_attentionUnlinked,
          binding_attentionUpdate, buttonEmptyShare, buttonMenu, buttonPower, buttonSeeAll,
          buttonShare, cardPromo, cardRecent, cardToday, emptyState, haloInner, haloOuter, hero,
          imagePower, powerArea, pulseRing, recyclerRecent, scroll, stat1Label, stat1Value,
          stat2Label, stat2Value, stat3Label, stat3Value, statusDot, statusPill, textEmptyTitle,
          textPartner, textRecentTitle, textShopName, textShopNumber, textShopState, textStatus,
          textToday);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; it throws
    // Resources.NotFoundException if the root's resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException rather than a resource exception, and its
    // message ends with the name of the first absent view, for example id/textToday when only that
    // view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
