/*
 * Wraps the received URL-preview layout's six views in a typed holder. The inflate methods inflate
 * R.layout.uikit_row_received_url_preview_layout and hand the root to bind. bind looks up each id
 * in a fixed order and builds the holder only when all are present. Otherwise it throws, naming
 * the first id it could not find.
 */
package me.torvarex.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.im.R;
import me.torvarex.im.widget.ChatUIKitImageView;

/**
 * An instance holds six non-null view references, because bind creates one only after every lookup
 * has succeeded.
 */
public final class UikitRowReceivedUrlPreviewLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout describeLayout;

    @NonNull
    public final ChatUIKitImageView ivIcon;

    @NonNull
    public final TextView tvDescribe;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvUrl;

    /**
     * Typed as plain View, so any widget with id v_divider satisfies the lookup.
     */
    @NonNull
    public final View vDivider;

    private UikitRowReceivedUrlPreviewLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout describeLayout, @NonNull ChatUIKitImageView ivIcon,
            @NonNull TextView tvDescribe, @NonNull TextView tvTitle, @NonNull TextView tvUrl,
            @NonNull View vDivider) {
        this.rootView = rootView;
        this.describeLayout = describeLayout;
        this.ivIcon = ivIcon;
        this.tvDescribe = tvDescribe;
        this.tvTitle = tvTitle;
        this.tvUrl = tvUrl;
        this.vDivider = vDivider;
    }

    /**
     * Returns the top ConstraintLayout; describeLayout and the text views are descendants of it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent means the root's XML layout parameters are ignored and the view is returned
     * unattached.
     */
    @NonNull
    public static UikitRowReceivedUrlPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent is required whenever attachToParent is true, since parent.addView runs in
     * that case.
     */
    @NonNull
    public static UikitRowReceivedUrlPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the return value on this layout's root rather
        // than the parent.
        View root = inflater.inflate(R.layout.uikit_row_received_url_preview_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout containing all six ids, or the cast or the missing-id
     * exit fails.
     */
    @NonNull
    public static UikitRowReceivedUrlPreviewLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Lookups stop at the first null, leaving id on that view. For example, if both tv_title
        // and tv_url are missing, the block exits at tv_title, and tv_url and v_divider are never
        // searched.
        missingId: {
            id = R.id.describe_layout;
            ConstraintLayout describeLayout = ViewBindings.findChildViewById(rootView, id);
            if (describeLayout == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ChatUIKitImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.tv_describe;
            TextView tvDescribe = ViewBindings.findChildViewById(rootView, id);
            if (tvDescribe == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_url;
            TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
            if (tvUrl == null) {
                break missingId;
            }

            id = R.id.v_divider;
            View vDivider = ViewBindings.findChildViewById(rootView, id);
            if (vDivider == null) {
                break missingId;
            }

            return new UikitRowReceivedUrlPreviewLayoutBinding((ConstraintLayout) rootView,
                    describeLayout, ivIcon, tvDescribe, tvTitle, tvUrl, vDivider);
        }
        // Maps the numeric id to a package:id/entry name so the exception identifies which view
        // the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
