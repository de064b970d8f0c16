/*
 * Wraps the received-message row layout in an object that holds typed references to its views.
 * Both inflate methods inflate R.layout.uikit_row_received_message and pass the root to bind. bind
 * looks up thirteen descendant views by id in a fixed order. It then either builds the holder
 * through the private constructor or throws at the first id it cannot find. Callers use the public
 * final fields for the inner views and getRoot for the top view; no field changes after
 * construction.
 */
package me.torvarex.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * An instance exists only after all thirteen lookups in bind have returned a view, so the fields
 * below need no null checks.
 */
public final class UikitRowReceivedMessageBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot; it is typed ConstraintLayout because bind casts
     * the root to that type.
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
    public final RadioButton rbSelect;

    @NonNull
    public final Space space;

    @NonNull
    public final TextView timestamp;

    @NonNull
    public final TextView tvChatcontent;

    @NonNull
    public final TextView tvEdit;

    @NonNull
    public final TextView tvUserid;

    private UikitRowReceivedMessageBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView avatarFrame, @NonNull ConstraintLayout bubble,
            @NonNull ConstraintLayout clBubbleOut, @NonNull ChatUIKitImageView ivUserhead,
            @NonNull LinearLayout llBottomBubble, @NonNull LinearLayout llBubbleBottom,
            @NonNull LinearLayout llTopBubble, @NonNull RadioButton rbSelect,
            @NonNull Space space, @NonNull TextView timestamp, @NonNull TextView tvChatcontent,
            @NonNull TextView tvEdit, @NonNull TextView tvUserid) {
        this.rootView = rootView;
        this.avatarFrame = avatarFrame;
        this.bubble = bubble;
        this.clBubbleOut = clBubbleOut;
        this.ivUserhead = ivUserhead;
        this.llBottomBubble = llBottomBubble;
        this.llBubbleBottom = llBubbleBottom;
        this.llTopBubble = llTopBubble;
        this.rbSelect = rbSelect;
        this.space = space;
        this.timestamp = timestamp;
        this.tvChatcontent = tvChatcontent;
        this.tvEdit = tvEdit;
        this.tvUserid = tvUserid;
    }

    /**
     * Returns the row's top view, the one a caller places in its own hierarchy; every field points
     * at a view inside it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's XML layout parameters are dropped and the view stays
     * unattached; the caller must add getRoot() somewhere itself.
     */
    @NonNull
    public static UikitRowReceivedMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null whenever attachToParent is true, because addView is called on it.
     */
    @NonNull
    public static UikitRowReceivedMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A given parent still lets the inflater build layout parameters for the root. Passing
        // false here returns the row's own root rather than the parent, which is the view bind
        // must search.
        View root = inflater.inflate(R.layout.uikit_row_received_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast during construction throws ClassCastException unless rootView is a
     * ConstraintLayout.
     */
    @NonNull
    public static UikitRowReceivedMessageBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The labeled block is the single failure exit: a missing view jumps past the constructor,
        // and id still holds the failing id. Lookups run in the listed order, so only the first
        // absent view is reported. For example, if tv_chatcontent and tv_edit are both missing,
        // the block stops at tv_chatcontent and never looks for tv_edit.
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

            id = R.id.tv_chatcontent;
            TextView tvChatcontent = ViewBindings.findChildViewById(rootView, id);
            if (tvChatcontent == null) {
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

            return new UikitRowReceivedMessageBinding((ConstraintLayout) rootView, avatarFrame,
                    bubble, clBubbleOut, ivUserhead, llBottomBubble, llBubbleBottom, llTopBubble,
                    rbSelect, space, timestamp, tvChatcontent, tvEdit, tvUserid);
        }
        // getResourceName turns the numeric id into a name of the form package:id/entry, so a
        // missing tv_chatcontent gives a message ending in :id/tv_chatcontent.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means the caller never gets a partly filled holder, and a layout without
        // one of these ids fails at bind time.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
