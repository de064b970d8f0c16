/*
 * Binds the view_marker_userhead layout: a FrameLayout root with an ImageView child, userHead. The
 * border field is never looked up because it is the root view itself, so border and getRoot return
 * the same object. The inflate overloads route the root through bind, which checks only for
 * userHead.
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

public final class ViewMarkerUserheadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same instance as rootView, assigned from the same cast in bind.
   */
  @NonNull
  public final FrameLayout border;

  @NonNull
  public final ImageView userHead;

  private ViewMarkerUserheadBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout border,
      @NonNull ImageView userHead) {
    this.rootView = rootView;
    this.border = border;
    this.userHead = userHead;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerUserheadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerUserheadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching goes through addView below so that bind sees the inflated root; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_marker_userhead, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMarkerUserheadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // border needs no lookup because it is the root. This cast runs before userHead is searched,
      // so a root that is not a FrameLayout fails with a ClassCastException before any id check.
      FrameLayout border = (FrameLayout) rootView;

      id = R.id.userHead;
      ImageView userHead = ViewBindings.findChildViewById(rootView, id);
      if (userHead == null) {
        break missingId;
      }

      return new ViewMarkerUserheadBinding((FrameLayout) rootView, border, userHead);
    }
    // Only a missing userHead can reach this path, because the border step never breaks out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
