/*
 * Wraps the received-picture row layout in an object that holds typed references to its views.
 * Either inflate method inflates R.layout.uikit_row_received_picture and passes the root to bind.
 * bind looks up eleven descendant views by id in a fixed order. It builds the holder only when
 * every lookup succeeds, and otherwise throws naming the first missing id. The fields are final
 * and set once, and getRoot gives the top view that holds them all.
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

/**
 * Every field is filled from a successful lookup in bind, so none of the eleven view references
 * can be null once an instance exists.
 */
public final class UikitRowReceivedPictureBinding implements ViewBinding {
    /**
     * bind casts the root to this type, so the row's top element must be a ConstraintLayout.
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
    public final ProgressBar progressBar;

    @NonNull
    public final RadioButton rbSelect;

    @NonNull
    public final Space space;

    @NonNull
    public final TextView timestamp;

    @NonNull
    public final TextView tvUserid;

    private UikitRowReceivedPictureBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView avatarFrame, @NonNull ConstraintLayout bubble,
            @NonNull ConstraintLayout clBubbleOut, @NonNull ChatUIKitImageView image,
            @NonNull ChatUIKitImageView ivUserhead, @NonNull LinearLayout llBottomBubble,
            @NonNull ProgressBar progressBar, @NonNull RadioButton rbSelect, @NonNull Space space,
            @NonNull TextView timestamp, @NonNull TextView tvUserid) {
        this.rootView = rootView;
        this.avatarFrame = avatarFrame;
        this.bubble = bubble;
        this.clBubbleOut = clBubbleOut;
        this.image = image;
        this.ivUserhead = ivUserhead;
        this.llBottomBubble = llBottomBubble;
        this.progressBar = progressBar;
        this.rbSelect = rbSelect;
        this.space = space;
        this.timestamp = timestamp;
        this.tvUserid = tvUserid;
    }

    /**
     * The view to insert into a parent or list; image, progressBar and the other fields are
     * descendants of it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Without a parent, the root's layout parameters from XML are not applied, and the returned
     * view is not attached anywhere.
     */
    @NonNull
    public static UikitRowReceivedPictureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Calls addView on parent when attachToParent is true, so that combination requires a non-null
     * parent.
     */
    @NonNull
    public static UikitRowReceivedPictureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to the following lines so the inflater returns the row root itself;
        // with true it would return the parent.
        View root = inflater.inflate(R.layout.uikit_row_received_picture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Usable on an already inflated view of this layout; rootView must be a ConstraintLayout, or
     * the cast at construction throws ClassCastException.
     */
    @NonNull
    public static UikitRowReceivedPictureBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // A failed lookup breaks out of this block with id set to the view being sought, skipping
        // every later lookup and the constructor. For example, if progress_bar is missing,
        // rb_select through tv_userid are never searched, and the message names progress_bar.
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

            id = R.id.tv_userid;
            TextView tvUserid = ViewBindings.findChildViewById(rootView, id);
            if (tvUserid == null) {
                break missingId;
            }

            return new UikitRowReceivedPictureBinding((ConstraintLayout) rootView, avatarFrame,
                    bubble, clBubbleOut, image, ivUserhead, llBottomBubble, progressBar, rbSelect,
                    space, timestamp, tvUserid);
        }
        // The numeric id becomes a name such as package:id/progress_bar, which makes the exception
        // message point at the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
