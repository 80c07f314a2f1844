/*
 * Holds typed references to the views of the fragment_onb_done layout: a ScrollView root with a
 * done button, a summary card, two halo views, a badge, a partner row and several texts. Callers
 * either use inflate, which inflates the layout and hands its root to bind, or call bind on a tree
 * they already have. bind looks up each required view by id in a fixed order and builds the
 * instance only when all of them are found, so every public field is non-null once an instance
 * exists.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import me.melvinor.smsgateway.R;

public final class FragmentOnbDoneBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonDone;

  @NonNull
  public final MaterialCardView cardSummary;

  @NonNull
  public final View haloInner;

  @NonNull
  public final View haloOuter;

  @NonNull
  public final LinearLayout rowPartner;

  @NonNull
  public final FrameLayout successBadge;

  @NonNull
  public final TextView textPartner;

  @NonNull
  public final TextView textShopName;

  @NonNull
  public final TextView textShopNumber;

  @NonNull
  public final TextView textShopSim;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so bind is the only path to an instance, and every argument has already passed its
   * null check.
   */
  private FragmentOnbDoneBinding(@NonNull ScrollView rootView, @NonNull MaterialButton buttonDone,
      @NonNull MaterialCardView cardSummary, @NonNull View haloInner, @NonNull View haloOuter,
      @NonNull LinearLayout rowPartner, @NonNull FrameLayout successBadge,
      @NonNull TextView textPartner, @NonNull TextView textShopName,
      @NonNull TextView textShopNumber, @NonNull TextView textShopSim, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonDone = buttonDone;
    this.cardSummary = cardSummary;
    this.haloInner = haloInner;
    this.haloOuter = haloOuter;
    this.rowPartner = rowPartner;
    this.successBadge = successBadge;
    this.textPartner = textPartner;
    this.textShopName = textShopName;
    this.textShopNumber = textShopNumber;
    this.textShopSim = textShopSim;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnbDoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnbDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root; with true, inflate would return
    // the parent and bind would search the wrong tree. The parent still supplies the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_onb_done, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnbDoneBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its resource name.
    int id;
    missingId: {
      // Order matters for the error: if buttonDone is found but cardSummary is not, id still holds
      // R.id.cardSummary at the break, so the message names cardSummary even when later views are
      // also missing.
      id = R.id.buttonDone;
      MaterialButton buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.cardSummary;
      MaterialCardView cardSummary = ViewBindings.findChildViewById(rootView, id);
      if (cardSummary == null) {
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

      id = R.id.rowPartner;
      LinearLayout rowPartner = ViewBindings.findChildViewById(rootView, id);
      if (rowPartner == null) {
        break missingId;
      }

      id = R.id.successBadge;
      FrameLayout successBadge = ViewBindings.findChildViewById(rootView, id);
      if (successBadge == null) {
        break missingId;
      }

      id = R.id.textPartner;
      TextView textPartner = ViewBindings.findChildViewById(rootView, id);
      if (textPartner == null) {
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

      id = R.id.textShopSim;
      TextView textShopSim = ViewBindings.findChildViewById(rootView, id);
      if (textShopSim == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root passed to bind is not a ScrollView.
      return new FragmentOnbDoneBinding((ScrollView) rootView, buttonDone, cardSummary, haloInner,
          haloOuter, rowPartner, successBadge, textPartner, textShopName, textShopNumber, textShopSim,
          textTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
