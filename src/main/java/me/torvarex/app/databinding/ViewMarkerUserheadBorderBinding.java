/*
 * Gives typed access to the single ImageView userHeadBorder inside the FrameLayout root of the
 * view_marker_userhead_border layout. The inflate overloads build the layout and pass its root to
 * bind, which returns the binding only when that child is found and otherwise throws a
 * NullPointerException naming the missing id.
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

public final class ViewMarkerUserheadBorderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView userHeadBorder;

  private ViewMarkerUserheadBorderBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView userHeadBorder) {
    this.rootView = rootView;
    this.userHeadBorder = userHeadBorder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerUserheadBorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerUserheadBorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams; attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_marker_userhead_border, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMarkerUserheadBorderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before the lookup so that the failure path can turn it into a resource name for
      // the message.
      id = R.id.userHeadBorder;
      ImageView userHeadBorder = ViewBindings.findChildViewById(rootView, id);
      if (userHeadBorder == null) {
        break missingId;
      }

      // Reached only after userHeadBorder is found; a root that is not a FrameLayout fails here
      // with a ClassCastException.
      return new ViewMarkerUserheadBorderBinding((FrameLayout) rootView, userHeadBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
