/*
 * Binds the views of the sent-message row layout, R.layout.uikit_row_sent_message, to typed fields
 * so callers need no repeated ID lookups. A caller either inflates the layout through one of the
 * two inflate overloads, which pass the new tree to bind, or calls bind on a tree it already
 * holds. bind resolves all seventeen child views by ID and builds an instance only when every
 * lookup succeeds, so each public field of a returned binding is non-null. If the layout lacks any
 * of those IDs, bind throws a NullPointerException that names the first absent ID instead of
 * returning a partly filled binding.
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

public final class UikitRowSentMessageBinding implements ViewBinding {
  /**
   * Top of the inflated tree. It is kept private and reached only through getRoot, while the child
   * views are public final fields set once in the constructor.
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
  public final ChatUIKitImageView ivUserhead;

  @NonNull
  public final LinearLayout llBottomBubble;

  @NonNull
  public final LinearLayout llBubbleBottom;

  @NonNull
  public final LinearLayout llTopBubble;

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
  public final TextView tvChatcontent;

  @NonNull
  public final TextView tvDelivered;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvUserid;

  /**
   * Private, so bind is the only way to build an instance. It copies each argument into the field
   * of the same name without checks, relying on bind to have rejected nulls first.
   */
  private UikitRowSentMessageBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull ImageView avatarFrame, @NonNull ConstraintLayout bubble,
                                     @NonNull ConstraintLayout clBubbleOut,
                                     @NonNull ChatUIKitImageView ivUserhead,
                                     @NonNull LinearLayout llBottomBubble,
                                     @NonNull LinearLayout llBubbleBottom,
                                     @NonNull LinearLayout llTopBubble, @NonNull ImageView msgStatus,
                                     @NonNull ProgressBar progressBar, @NonNull RadioButton rbSelect,
                                     @NonNull Space space, @NonNull TextView timestamp,
                                     @NonNull TextView tvAck, @NonNull TextView tvChatcontent,
                                     @NonNull TextView tvDelivered, @NonNull TextView tvEdit,
                                     @NonNull TextView tvUserid) {
    this.rootView = rootView;
    this.avatarFrame = avatarFrame;
    this.bubble = bubble;
    this.clBubbleOut = clBubbleOut;
    this.ivUserhead = ivUserhead;
    this.llBottomBubble = llBottomBubble;
    this.llBubbleBottom = llBubbleBottom;
    this.llTopBubble = llTopBubble;
    this.msgStatus = msgStatus;
    this.progressBar = progressBar;
    this.rbSelect = rbSelect;
    this.space = space;
    this.timestamp = timestamp;
    this.tvAck = tvAck;
    this.tvChatcontent = tvChatcontent;
    this.tvDelivered = tvDelivered;
    this.tvEdit = tvEdit;
    this.tvUserid = tvUserid;
  }

  /**
   * Returns the same ConstraintLayout that bind cast from its argument. After inflate, this is the
   * freshly inflated layout root that the caller places on screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout_ attributes get no parent to
   * resolve against, and the caller must add the returned root to a container itself.
   */
  @NonNull
  public static UikitRowSentMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build LayoutParams that suit that parent, yet the inflater is
   * always told not to attach. Any attachment is done afterwards with addView. When attachToParent
   * is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static UikitRowSentMessageBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uikit_row_sent_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing, the exception is thrown while the root
    // is already a child of parent.
    return bind(root);
  }

  /**
   * Looks up each required child inside rootView in a fixed order that matches the constructor's
   * parameter order. rootView must be a ConstraintLayout, because it is cast at the end. Any other
   * type fails with ClassCastException, and only after every lookup has succeeded.
   */
  @NonNull
  public static UikitRowSentMessageBinding bind(@NonNull View rootView) {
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

      id = R.id.ll_bubble_bottom;
      LinearLayout llBubbleBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBubbleBottom == null) {
        break missingId;
      }

      id = R.id.ll_top_bubble;
      LinearLayout llTopBubble = ViewBindings.findChildViewById(rootView, id);
      if (llTopBubble == null) {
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

      id = R.id.tv_chatcontent;
      TextView tvChatcontent = ViewBindings.findChildViewById(rootView, id);
      if (tvChatcontent == null) {
        break missingId;
      }

      id = R.id.tv_delivered;
      TextView tvDelivered = ViewBindings.findChildViewById(rootView, id);
      if (tvDelivered == null) {
        break missingId;
      }

      id = R.id.tv_edit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tv_userid;
      TextView tvUserid = ViewBindings.findChildViewById(rootView, id);
      if (tvUserid == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned views, so every argument passed here is
      // non-null.
      return new UikitRowSentMessageBinding((ConstraintLayout) rootView, avatarFrame, bubble,
          clBubbleOut, ivUserhead, llBottomBubble, llBubbleBottom, llTopBubble, msgStatus,
          progressBar, rbSelect, space, timestamp, tvAck, tvChatcontent, tvDelivered, tvEdit,
          tvUserid);
    }
    // Reached only through a break, with id holding the first ID whose lookup returned null. For
    // example, if avatarFrame and bubble are found but cl_bubble_out is not, id is
    // R.id.cl_bubble_out, and the message ends with that ID's full package:id/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
