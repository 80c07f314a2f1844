/*
 * Binds the SIM option card layout, whose root is a MaterialCardView that is also exposed as
 * cardSim. bind checks the radio button and three text views in turn, throws naming the first
 * missing ID, and builds the holder. The inflate overloads wrap layout creation around bind.
 * getRoot returns the card, so callers add or measure the card directly.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import me.melvinor.smsgateway.R;

public final class ItemSimOptionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardSim;

  @NonNull
  public final RadioButton radioSim;

  @NonNull
  public final TextView textNetworkBadge;

  @NonNull
  public final TextView textSimNumber;

  @NonNull
  public final TextView textSimTitle;

  private ItemSimOptionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardSim, @NonNull RadioButton radioSim,
      @NonNull TextView textNetworkBadge, @NonNull TextView textSimNumber,
      @NonNull TextView textSimTitle) {
    this.rootView = rootView;
    this.cardSim = cardSim;
    this.radioSim = radioSim;
    this.textNetworkBadge = textNetworkBadge;
    this.textSimNumber = textSimNumber;
    this.textSimTitle = textSimTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached card with no parent layout params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent makes addView throw. Otherwise the card is added
    // only after inflation, without the inflater attaching it.
    View root = inflater.inflate(R.layout.item_sim_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The card is the root itself, cast without a lookup, so a root of another type throws
      // ClassCastException before any child is checked. id is still unassigned here, which is
      // allowed because no break can occur before the first assignment.
      MaterialCardView cardSim = (MaterialCardView) rootView;

      id = R.id.radioSim;
      RadioButton radioSim = ViewBindings.findChildViewById(rootView, id);
      if (radioSim == null) {
        break missingId;
      }

      id = R.id.textNetworkBadge;
      TextView textNetworkBadge = ViewBindings.findChildViewById(rootView, id);
      if (textNetworkBadge == null) {
        break missingId;
      }

      id = R.id.textSimNumber;
      TextView textSimNumber = ViewBindings.findChildViewById(rootView, id);
      if (textSimNumber == null) {
        break missingId;
      }

      id = R.id.textSimTitle;
      TextView textSimTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSimTitle == null) {
        break missingId;
      }

      // cardSim and rootView refer to the same object.
      return new ItemSimOptionBinding((MaterialCardView) rootView, cardSim, radioSim,
          textNetworkBadge, textSimNumber, textSimTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
