/*
 * Wraps the view_marker_red_packet layout and exposes only its LinearLayout root through getRoot,
 * with no child views. Because bind has no ids to look up, it can fail only on a null root or on a
 * root that is not a LinearLayout.
 */
package me.torvarex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import me.torvarex.app.R;

public final class ViewMarkerRedPacketBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewMarkerRedPacketBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerRedPacketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerRedPacketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so that bind receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.view_marker_red_packet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMarkerRedPacketBinding bind(@NonNull View rootView) {
    // With no child ids to verify, this is the only check, and the message gives the parameter
    // name rather than a resource id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewMarkerRedPacketBinding((LinearLayout) rootView);
  }
}
