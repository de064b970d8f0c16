/*
 * Binds the view_marker_content layout: a LinearLayout root holding a MaxSizeLinearLayout, a
 * nested LinearLayout, and image and text views. inflate builds the tree and passes its root to
 * bind, which looks up 11 child views by id in a fixed order and hands them, with the root, to the
 * private constructor. The first missing view ends binding with a NullPointerException naming its
 * id.
 */
package me.torvarex.app.databinding;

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

import me.torvarex.app.R;
import me.torvarex.app.ui.view.MaxSizeLinearLayout;

/**
 * Every field is final, non-null and set once by the constructor, which only bind calls.
 */
public final class ViewMarkerContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView content;

  /**
   * Typed as MaxSizeLinearLayout, so the view with id contentLayout must be that class or a
   * subclass; a plain LinearLayout there throws ClassCastException in bind.
   */
  @NonNull
  public final MaxSizeLinearLayout contentLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView mediaCount;

  @NonNull
  public final ImageView mountIcon;

  @NonNull
  public final LinearLayout mountLayout;

  @NonNull
  public final TextView mountText;

  @NonNull
  public final ImageView tagImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView videoIcon;

  /**
   * Parameters mirror the lookup order in bind; five ImageView and four TextView parameters share
   * types, so a swap between them compiles and binds the wrong views.
   */
  private ViewMarkerContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView content, @NonNull MaxSizeLinearLayout contentLayout,
      @NonNull ImageView image, @NonNull TextView mediaCount, @NonNull ImageView mountIcon,
      @NonNull LinearLayout mountLayout, @NonNull TextView mountText, @NonNull ImageView tagImage,
      @NonNull TextView title, @NonNull ImageView videoIcon) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.content = content;
    this.contentLayout = contentLayout;
    this.image = image;
    this.mediaCount = mediaCount;
    this.mountIcon = mountIcon;
    this.mountLayout = mountLayout;
    this.mountText = mountText;
    this.tagImage = tagImage;
    this.title = title;
    this.videoIcon = videoIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_marker_content, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so when a view is missing the root is already inside parent when
    // the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ViewMarkerContentBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id of the view that was not found.
    int id;
    // Lookups stop at the first miss, so when both content and title are absent, content, which is
    // searched earlier, is the one reported.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      MaxSizeLinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.mediaCount;
      TextView mediaCount = ViewBindings.findChildViewById(rootView, id);
      if (mediaCount == null) {
        break missingId;
      }

      id = R.id.mountIcon;
      ImageView mountIcon = ViewBindings.findChildViewById(rootView, id);
      if (mountIcon == null) {
        break missingId;
      }

      id = R.id.mountLayout;
      LinearLayout mountLayout = ViewBindings.findChildViewById(rootView, id);
      if (mountLayout == null) {
        break missingId;
      }

      id = R.id.mountText;
      TextView mountText = ViewBindings.findChildViewById(rootView, id);
      if (mountText == null) {
        break missingId;
      }

      id = R.id.tagImage;
      ImageView tagImage = ViewBindings.findChildViewById(rootView, id);
      if (tagImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.videoIcon;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // The root cast assumes a LinearLayout root; another class throws ClassCastException instead
      // of the missing-view message.
      return new ViewMarkerContentBinding((LinearLayout) rootView, arrow, content, contentLayout,
          image, mediaCount, mountIcon, mountLayout, mountText, tagImage, title, videoIcon);
    }
    // The name has the form package:type/entry, for example "me.torvarex.app:id/videoIcon" when only
    // that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after a break, so id is always one of the 11 looked-up child ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
