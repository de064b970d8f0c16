/*
 * Wraps the received reply layout's five views in one typed holder. The inflate methods inflate
 * R.layout.uikit_row_received_reply_layout and delegate to bind. bind finds each view by id in
 * order and either constructs the holder or throws naming the first id that is absent. The
 * holder's fields never change after construction.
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

/**
 * An instance always has all five quote views, because bind only constructs one after every lookup
 * returns non-null.
 */
public final class UikitRowReceivedReplyLayoutBinding implements ViewBinding {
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

    private UikitRowReceivedReplyLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView quoteContent, @NonNull ImageView quoteIcon,
            @NonNull ChatUIKitImageView quoteImage, @NonNull TextView quoteName,
            @NonNull ImageView quoteVideoIcon) {
        this.rootView = rootView;
        this.quoteContent = quoteContent;
        this.quoteIcon = quoteIcon;
        this.quoteImage = quoteImage;
        this.quoteName = quoteName;
        this.quoteVideoIcon = quoteVideoIcon;
    }

    /**
     * The top ConstraintLayout that contains the quote views; it is what a caller attaches to its
     * hierarchy.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so XML layout parameters on the root are discarded and the view is
     * returned unattached.
     */
    @NonNull
    public static UikitRowReceivedReplyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, since addView is then called on it.
     */
    @NonNull
    public static UikitRowReceivedReplyLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Keeping attachToRoot false makes inflate return this layout's root instead of the
        // parent, which is what bind searches.
        View root = inflater.inflate(R.layout.uikit_row_received_reply_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView has to be a ConstraintLayout containing all five ids; otherwise the constructor
     * cast or the missing-id exit below fails.
     */
    @NonNull
    public static UikitRowReceivedReplyLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Any null lookup breaks to the code after the block with id left at the failing value. If
        // quote_image and quote_name are both absent, only quote_image is reported, because the
        // block stops there.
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

            return new UikitRowReceivedReplyLayoutBinding((ConstraintLayout) rootView, quoteContent,
                    quoteIcon, quoteImage, quoteName, quoteVideoIcon);
        }
        // Converts the id to a name of the form package:id/quote_image so the exception names the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
