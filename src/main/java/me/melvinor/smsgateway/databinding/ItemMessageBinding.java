/*
 * Binds one message row: a LinearLayout root holding a state image and text views for id, date and
 * state. inflate builds R.layout.item_message and hands it to bind. bind finds the four children
 * before creating the instance, so every field is non-null for as long as the binding exists. A
 * missing child ends binding with a NullPointerException that names it.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.melvinor.smsgateway.R;

public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The state is shown by both this image and textViewState, so code that changes the state must
   * update both fields.
   */
  @NonNull
  public final ImageView imageViewState;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewId;

  @NonNull
  public final TextView textViewState;

  private ItemMessageBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewState,
      @NonNull TextView textViewDate, @NonNull TextView textViewId,
      @NonNull TextView textViewState) {
    this.rootView = rootView;
    this.imageViewState = imageViewState;
    this.textViewDate = textViewDate;
    this.textViewId = textViewId;
    this.textViewState = textViewState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds afterwards, so the returned root is the row itself; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run imageViewState, textViewDate, textViewId, textViewState, and that order
      // decides which id is reported when several are missing.
      id = R.id.imageViewState;
      ImageView imageViewState = ViewBindings.findChildViewById(rootView, id);
      if (imageViewState == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewId;
      TextView textViewId = ViewBindings.findChildViewById(rootView, id);
      if (textViewId == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup has passed, so a wrong root type
      // fails as a ClassCastException.
      return new ItemMessageBinding((LinearLayout) rootView, imageViewState, textViewDate,
          textViewId, textViewState);
    }
    // Reached only through a break; the numeric id becomes its package:id/name form so the
    // exception message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
