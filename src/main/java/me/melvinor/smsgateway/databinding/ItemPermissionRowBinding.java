/*
 * Binds the permission row layout to typed fields so callers skip repeated view lookups. Either
 * inflate overload builds the layout and hands the root to bind, which finds each required child
 * by ID and fails at the first one absent, naming its resource. Only when every child is found
 * does it build the immutable holder. Callers may also call bind directly on an already inflated
 * root, which must be a LinearLayout.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import me.melvinor.smsgateway.R;

public final class ItemPermissionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badge;

  @NonNull
  public final TextView body;

  @NonNull
  public final MaterialButton buttonAllow;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconTile;

  @NonNull
  public final ImageView imageAllowed;

  @NonNull
  public final TextView title;

  private ItemPermissionRowBinding(@NonNull LinearLayout rootView, @NonNull TextView badge,
      @NonNull TextView body, @NonNull MaterialButton buttonAllow, @NonNull ImageView icon,
      @NonNull FrameLayout iconTile, @NonNull ImageView imageAllowed, @NonNull TextView title) {
    this.rootView = rootView;
    this.badge = badge;
    this.body = body;
    this.buttonAllow = buttonAllow;
    this.icon = icon;
    this.iconTile = iconTile;
    this.imageAllowed = imageAllowed;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPermissionRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout params are not resolved against any container and
    // the view stays detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPermissionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params, while attaching
    // is left to addView below. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_permission_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPermissionRowBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the first child not found,
    // and later children go unchecked.
    missingId: {
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.buttonAllow;
      MaterialButton buttonAllow = ViewBindings.findChildViewById(rootView, id);
      if (buttonAllow == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iconTile;
      FrameLayout iconTile = ViewBindings.findChildViewById(rootView, id);
      if (iconTile == null) {
        break missingId;
      }

      id = R.id.imageAllowed;
      ImageView imageAllowed = ViewBindings.findChildViewById(rootView, id);
      if (imageAllowed == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Casts the root, so a root of another type fails with ClassCastException rather than the
      // missing-view error.
      return new ItemPermissionRowBinding((LinearLayout) rootView, badge, body, buttonAllow, icon,
          iconTile, imageAllowed, title);
    }
    // getResourceName turns the int ID into its package:type/name form, so a layout without the
    // badge gives a message ending in id/badge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
