/*
 * Binds the quoted-message block used in sent rows, R.layout.uikit_row_sent_reply_layout, to five
 * typed fields: two text views, two image views and a ChatUIKitImageView. The inflate overloads
 * inflate that layout and pass it to bind. bind requires all five IDs to be present under a
 * ConstraintLayout root, and otherwise throws, naming the first missing ID.
 */
package me.torvarex.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.im.R;
import me.torvarex.im.widget.ChatUIKitImageView;

public final class UikitRowSentReplyLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView quoteContent;

  @NonNull
  public final ImageView quoteIcon;

  @NonNull
  public final ChatUIKitImageView quoteImage;

  @NonNull
  public final TextView quoteName;

  @NonNull
  public final ImageView quoteVideoIcon;

  /**
   * Reachable only from bind, which guarantees each argument is non-null before this assignment.
   */
  private UikitRowSentReplyLayoutBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull TextView quoteContent, @NonNull ImageView quoteIcon,
                                         @NonNull ChatUIKitImageView quoteImage,
                                         @NonNull TextView quoteName, @NonNull ImageView quoteVideoIcon) {
    this.rootView = rootView;
    this.quoteContent = quoteContent;
    this.quoteIcon = quoteIcon;
    this.quoteImage = quoteImage;
    this.quoteName = quoteName;
    this.quoteVideoIcon = quoteVideoIcon;
  }

  /**
   * Returns the root ConstraintLayout that bind received.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with a null parent and no attachment. The caller adds the returned root to a
   * container later.
   */
  @NonNull
  public static UikitRowSentReplyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only informs LayoutParams during inflation, because the inflater is never asked to
   * attach. A true attachToParent then adds the root by hand and requires a non-null parent.
   */
  @NonNull
  public static UikitRowSentReplyLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uikit_row_sent_reply_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks quote_content, quote_icon, quote_image, quote_name and quote_video_icon in that order,
   * stopping at the first one not found under rootView.
   */
  @NonNull
  public static UikitRowSentReplyLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, leaving its ID in id.
    int id;
    missingId: {
      id = R.id.quote_content;
      TextView quoteContent = ViewBindings.findChildViewById(rootView, id);
      if (quoteContent == null) {
        break missingId;
      }

      id = R.id.quote_icon;
      ImageView quoteIcon = ViewBindings.findChildViewById(rootView, id);
      if (quoteIcon == null) {
        break missingId;
      }

      id = R.id.quote_image;
      ChatUIKitImageView quoteImage = ViewBindings.findChildViewById(rootView, id);
      if (quoteImage == null) {
        break missingId;
      }

      id = R.id.quote_name;
      TextView quoteName = ViewBindings.findChildViewById(rootView, id);
      if (quoteName == null) {
        break missingId;
      }

      id = R.id.quote_video_icon;
      ImageView quoteVideoIcon = ViewBindings.findChildViewById(rootView, id);
      if (quoteVideoIcon == null) {
        break missingId;
      }

      // Reached only after all five lookups found a view. rootView is cast here, so a root that is
      // not a ConstraintLayout fails at this line.
      return new UikitRowSentReplyLayoutBinding((ConstraintLayout) rootView, quoteContent,
          quoteIcon, quoteImage, quoteName, quoteVideoIcon);
    }
    // id still holds the ID that failed. If quote_icon is absent, for example, quote_content was
    // found first, and the message names quote_icon's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
