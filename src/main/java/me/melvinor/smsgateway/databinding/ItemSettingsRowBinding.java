/*
 * Binds the settings row layout, exposing its icon, texts, chevron and switch as typed fields. The
 * inflate overloads build the layout and call bind, which verifies each required child and throws,
 * naming the first absent ID. The row field and getRoot return the same LinearLayout object, since
 * row is the root itself rather than a child.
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

import com.google.android.material.materialswitch.MaterialSwitch;

import me.melvinor.smsgateway.R;

public final class ItemSettingsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconTile;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final MaterialSwitch switchView;

  @NonNull
  public final TextView title;

  private ItemSettingsRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView chevron,
      @NonNull ImageView icon, @NonNull FrameLayout iconTile, @NonNull LinearLayout row,
      @NonNull TextView subtitle, @NonNull MaterialSwitch switchView, @NonNull TextView title) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.icon = icon;
    this.iconTile = iconTile;
    this.row = row;
    this.subtitle = subtitle;
    this.switchView = switchView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached, with no parent to resolve its layout params against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives correct layout params. attachToParent then decides whether
    // addView runs, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.item_settings_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsRowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one exit for all failed lookups. Falling out of it always means id
    // holds the failing resource ID.
    missingId: {
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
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

      // row is the root cast to LinearLayout rather than a searched child, so it has no null check
      // and does not update id.
      LinearLayout row = (LinearLayout) rootView;

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.switchView;
      MaterialSwitch switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Passes the same root twice, once as rootView and once as row.
      return new ItemSettingsRowBinding((LinearLayout) rootView, chevron, icon, iconTile, row,
          subtitle, switchView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
