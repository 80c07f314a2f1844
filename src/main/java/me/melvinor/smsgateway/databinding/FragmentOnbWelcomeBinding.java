/*
 * Holds typed references to the views of the fragment_onb_welcome layout: three buttons and an
 * image under a ScrollView root. inflate inflates the layout and passes the root to bind. bind
 * finds the four views by id and builds the instance only if all are present; otherwise it throws,
 * naming the first absent one.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import me.melvinor.smsgateway.R;

public final class FragmentOnbWelcomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonLinkCode;

  @NonNull
  public final MaterialButton buttonPassword;

  @NonNull
  public final MaterialButton buttonServer;

  @NonNull
  public final ImageView imageIllustration;

  private FragmentOnbWelcomeBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonLinkCode, @NonNull MaterialButton buttonPassword,
      @NonNull MaterialButton buttonServer, @NonNull ImageView imageIllustration) {
    this.rootView = rootView;
    this.buttonLinkCode = buttonLinkCode;
    this.buttonPassword = buttonPassword;
    this.buttonServer = buttonServer;
    this.imageIllustration = imageIllustration;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnbWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnbWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view the layout root; attaching
    // through inflate would return the parent instead, so attaching is done with addView below.
    View root = inflater.inflate(R.layout.fragment_onb_welcome, parent, false);
    // Requires a non-null parent in this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnbWelcomeBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its resource name.
    int id;
    missingId: {
      // Checked in the order buttonLinkCode, buttonPassword, buttonServer, imageIllustration; if
      // both buttonServer and imageIllustration are missing, the break happens at buttonServer and
      // only it is reported.
      id = R.id.buttonLinkCode;
      MaterialButton buttonLinkCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonLinkCode == null) {
        break missingId;
      }

      id = R.id.buttonPassword;
      MaterialButton buttonPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonPassword == null) {
        break missingId;
      }

      id = R.id.buttonServer;
      MaterialButton buttonServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonServer == null) {
        break missingId;
      }

      id = R.id.imageIllustration;
      ImageView imageIllustration = ViewBindings.findChildViewById(rootView, id);
      if (imageIllustration == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null; the root cast requires a ScrollView.
      return new FragmentOnbWelcomeBinding((ScrollView) rootView, buttonLinkCode, buttonPassword,
          buttonServer, imageIllustration);
    }
    // Turns the stored numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
