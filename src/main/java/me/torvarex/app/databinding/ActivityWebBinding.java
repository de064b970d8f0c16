/*
 * Binds the activity_web layout, a LinearLayout root holding one CommonTopAppBarView: inflate
 * builds the tree and optionally adds it to a parent, and bind looks up that single view by id,
 * returning a binding or throwing NullPointerException with the resource name when the view is
 * absent.
 */
package me.torvarex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.app.R;
import me.torvarex.app.ui.view.CommonTopAppBarView;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonTopAppBarView titleBar;

  private ActivityWebBinding(@NonNull LinearLayout rootView,
      @NonNull CommonTopAppBarView titleBar) {
    this.rootView = rootView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root here; attaching is done by hand below, so a
    // true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.titleBar;
      CommonTopAppBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; a root of any other class throws
      // ClassCastException.
      return new ActivityWebBinding((LinearLayout) rootView, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
