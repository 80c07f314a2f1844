/*
 * Binds a card item whose root is a MaterialCardView containing an icon, a title, a body text and
 * a button. inflate builds R.layout.item_attention_card and passes it to bind. bind finds the four
 * children by id but takes the card itself from the root. As a result, card and getRoot return the
 * same object. Any missing child ends binding with a NullPointerException that names the child.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import me.melvinor.smsgateway.R;

public final class ItemAttentionCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final MaterialButton buttonFix;

  /**
   * Refers to the same MaterialCardView as rootView, so changes made through card and through
   * getRoot affect one view.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ItemAttentionCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView body,
      @NonNull MaterialButton buttonFix, @NonNull MaterialCardView card, @NonNull ImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.buttonFix = buttonFix;
    this.card = card;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttentionCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttentionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the card root is returned, not the parent; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_attention_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttentionCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run body, buttonFix, then icon and title, and each sets id first so a break
      // reports the view that was absent.
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.buttonFix;
      MaterialButton buttonFix = ViewBindings.findChildViewById(rootView, id);
      if (buttonFix == null) {
        break missingId;
      }

      // The card is the root, and ViewBindings.findChildViewById searches only below the root, so
      // it is taken by casting instead of by lookup; this step sets no id and cannot break.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast again here for the private rootView field, giving two fields that hold
      // the same object.
      return new ItemAttentionCardBinding((MaterialCardView) rootView, body, buttonFix, card, icon,
          title);
    }
    // Converts the id left by the break into a resource name, so a missing icon, for example, is
    // reported with a name ending in id/icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
