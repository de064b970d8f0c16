/*
 * Gives typed access to the single ImageView shopIcon inside the FrameLayout root of the
 * view_marker_merchant_icon layout. The inflate overloads create the layout and pass its root to
 * bind, which looks up shopIcon and either returns the binding or throws a NullPointerException
 * naming the missing id.
 */
package me.torvarex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.app.R;

public final class ViewMarkerMerchantIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView shopIcon;

  private ViewMarkerMerchantIconBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView shopIcon) {
    this.rootView = rootView;
    this.shopIcon = shopIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerMerchantIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerMerchantIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new root rather than the parent;
    // attaching happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_marker_merchant_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMarkerMerchantIconBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Setting id before the lookup lets the failure path below report the missing view by
      // resource name.
      id = R.id.shopIcon;
      ImageView shopIcon = ViewBindings.findChildViewById(rootView, id);
      if (shopIcon == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after shopIcon is found, so any other root type fails
      // here with a ClassCastException.
      return new ViewMarkerMerchantIconBinding((FrameLayout) rootView, shopIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
