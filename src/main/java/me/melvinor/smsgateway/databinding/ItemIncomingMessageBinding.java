/*
 * Binds one incoming message row: a LinearLayout root holding text views for date, preview, sender
 * and type. inflate builds R.layout.item_incoming_message and passes it to bind, which finds the
 * four children by id before constructing. Because every field is final and set once, a binding
 * can be kept alongside its row view and reused to update the same four texts.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.melvinor.smsgateway.R;

public final class ItemIncomingMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewPreview;

  @NonNull
  public final TextView textViewSender;

  @NonNull
  public final TextView textViewType;

  /**
   * Private, so instances come only through bind, which guarantees every argument was found.
   */
  private ItemIncomingMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewDate, @NonNull TextView textViewPreview,
      @NonNull TextView textViewSender, @NonNull TextView textViewType) {
    this.rootView = rootView;
    this.textViewDate = textViewDate;
    this.textViewPreview = textViewPreview;
    this.textViewSender = textViewSender;
    this.textViewType = textViewType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIncomingMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIncomingMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the row layout params from that parent, while still
    // returning the row rather than the parent; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_incoming_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIncomingMessageBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Each lookup sets id first, so a break leaves id naming the view that was absent; the order
      // is date, preview, sender, type.
      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewPreview;
      TextView textViewPreview = ViewBindings.findChildViewById(rootView, id);
      if (textViewPreview == null) {
        break missingId;
      }

      id = R.id.textViewSender;
      TextView textViewSender = ViewBindings.findChildViewById(rootView, id);
      if (textViewSender == null) {
        break missingId;
      }

      id = R.id.textViewType;
      TextView textViewType = ViewBindings.findChildViewById(rootView, id);
      if (textViewType == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all four lookups succeed, so it can fail only for
      // a root of another type.
      return new ItemIncomingMessageBinding((LinearLayout) rootView, textViewDate, textViewPreview,
          textViewSender, textViewType);
    }
    // Resolves the id left by the break into its resource name; a missing textViewSender, for
    // example, is reported with a name ending in id/textViewSender.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
