/*
 * Binds the views of the sent-picture row layout, R.layout.uikit_row_sent_picture, to typed public
 * fields. The inflate overloads inflate the layout and pass the tree to bind, and bind can also be
 * called on an existing tree. bind looks up fourteen child views by ID, including two
 * ChatUIKitImageView fields: image and ivUserhead. It constructs the binding only once all of them
 * are found, so no field of a returned instance is null.
 */
package me.torvarex.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.im.R;
import me.torvarex.im.widget.ChatUIKitImageView;

public final class UikitRowSentPictureBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed only through getRoot. The other fields are public and final,
   * so holders read them directly and cannot reassign them.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarFrame;

  @NonNull
  public final ConstraintLayout bubble;

  @NonNull
  public final ConstraintLayout clBubbleOut;

  @NonNull
  public final ChatUIKitImageView image;

  @NonNull
  public final ChatUIKitImageView ivUserhead;

  @NonNull
  public final LinearLayout llBottomBubble;

  @NonNull
  public final ImageView msgStatus;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton rbSelect;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView timestamp;

  @NonNull
  public final TextView tvAck;

  @NonNull
  public final TextView tvDelivered;

  @NonNull
  public final TextView tvUserid;

  /**
   * Private constructor used only by bind. It stores the arguments in order with no validation,
   * because bind has already rejected every null.
   */
  private UikitRowSentPictureBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull ImageView avatarFrame, @NonNull ConstraintLayout bubble,
                                     @NonNull ConstraintLayout clBubbleOut,
                                     @NonNull ChatUIKitImageView image,
                                     @NonNull ChatUIKitImageView ivUserhead,
                                     @NonNull LinearLayout llBottomBubble, @NonNull ImageView msgStatus,
                                     @NonNull ProgressBar progressBar, @NonNull RadioButton rbSelect,
                                     @NonNull Space space, @NonNull TextView timestamp,
                                     @NonNull TextView tvAck, @NonNull TextView tvDelivered,
                                     @NonNull TextView tvUserid) {
    this.rootView = rootView;
    this.avatarFrame = avatarFrame;
    this.bubble = bubble;
    this.clBubbleOut = clBubbleOut;
    this.image = image;
    this.ivUserhead = ivUserhead;
    this.llBottomBubble = llBottomBubble;
    this.msgStatus = msgStatus;
    this.progressBar = progressBar;
    this.rbSelect = rbSelect;
    this.space = space;
    this.timestamp = timestamp;
    this.tvAck = tvAck;
    this.tvDelivered = tvDelivered;
    this.tvUserid = tvUserid;
  }

  /**
   * Returns the ConstraintLayout passed to bind, which is the inflated root when the instance came
   * from inflate.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached from any parent. The returned root carries no parent-derived LayoutParams
   * until the caller adds it somewhere.
   */
  @NonNull
  public static UikitRowSentPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is supplied to the inflater only so it can derive matching LayoutParams, and
   * attachment is always refused at that step. If attachToParent is true, addView then attaches
   * the root, and parent must not be null for that call.
   */
  @NonNull
  public static UikitRowSentPictureBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uikit_row_sent_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional addView. A layout missing a view therefore throws after
    // the root has already been attached.
    return bind(root);
  }

  /**
   * Resolves the fourteen children inside rootView in the same order as the constructor
   * parameters. The final cast means rootView must be a ConstraintLayout, or a ClassCastException
   * follows after the lookups.
   */
  @NonNull
  public static UikitRowSentPictureBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, leaving its ID in id.
    int id;
    missingId: {
      id = R.id.avatarFrame;
      ImageView avatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (avatarFrame == null) {
        break missingId;
      }

      id = R.id.bubble;
      ConstraintLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.cl_bubble_out;
      ConstraintLayout clBubbleOut = ViewBindings.findChildViewById(rootView, id);
      if (clBubbleOut == null) {
        break missingId;
      }

      id = R.id.image;
      ChatUIKitImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.iv_userhead;
      ChatUIKitImageView ivUserhead = ViewBindings.findChildViewById(rootView, id);
      if (ivUserhead == null) {
        break missingId;
      }

      id = R.id.ll_bottom_bubble;
      LinearLayout llBottomBubble = ViewBindings.findChildViewById(rootView, id);
      if (llBottomBubble == null) {
        break missingId;
      }

      id = R.id.msg_status;
      ImageView msgStatus = ViewBindings.findChildViewById(rootView, id);
      if (msgStatus == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rb_select;
      RadioButton rbSelect = ViewBindings.findChildViewById(rootView, id);
      if (rbSelect == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      id = R.id.tv_ack;
      TextView tvAck = ViewBindings.findChildViewById(rootView, id);
      if (tvAck == null) {
        break missingId;
      }

      id = R.id.tv_delivered;
      TextView tvDelivered = ViewBindings.findChildViewById(rootView, id);
      if (tvDelivered == null) {
        break missingId;
      }

      id = R.id.tv_userid;
      TextView tvUserid = ViewBindings.findChildViewById(rootView, id);
      if (tvUserid == null) {
        break missingId;
      }

      // Every lookup above succeeded, so the constructor receives fourteen non-null children plus
      // the cast root.
      return new UikitRowSentPictureBinding((ConstraintLayout) rootView, avatarFrame, bubble,
          clBubbleOut, image, ivUserhead, llBottomBubble, msgStatus, progressBar, rbSelect, space,
          timestamp, tvAck, tvDelivered, tvUserid);
    }
    // Only a break from the labelled block reaches this point. If image is absent, for example,
    // the lookups stop there with id equal to R.id.image, and its resource name is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
