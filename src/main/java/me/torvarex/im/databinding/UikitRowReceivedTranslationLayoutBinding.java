/*
 * Wraps the received translation layout's four views in a typed holder. The inflate methods
 * inflate R.layout.uikit_row_received_translation_layout and pass the root to bind. bind looks up
 * each view by id in a fixed order and constructs the holder only if all four are found. Otherwise
 * it throws, naming the first missing id.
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
 * Fields are final and set once by the private constructor after bind has found all four views, so
 * none can be null.
 */
public final class UikitRowReceivedTranslationLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ChatUIKitImageView ivTranslation;

    @NonNull
    public final TextView tvTranslationContent;

    @NonNull
    public final TextView tvTranslationStatus;

    /**
     * Looked up as a plain View, so whatever widget type carries v_divider in the layout satisfies
     * the lookup.
     */
    @NonNull
    public final View vDivider;

    private UikitRowReceivedTranslationLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull ChatUIKitImageView ivTranslation, @NonNull TextView tvTranslationContent,
            @NonNull TextView tvTranslationStatus, @NonNull View vDivider) {
        this.rootView = rootView;
        this.ivTranslation = ivTranslation;
        this.tvTranslationContent = tvTranslationContent;
        this.tvTranslationStatus = tvTranslationStatus;
        this.vDivider = vDivider;
    }

    /**
     * The top ConstraintLayout that a caller adds to its own views.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, XML layout parameters on the root are dropped and the returned view stays
     * unattached.
     */
    @NonNull
    public static UikitRowReceivedTranslationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null, because addView is invoked on it.
     */
    @NonNull
    public static UikitRowReceivedTranslationLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from returning the parent, so bind receives this
        // layout's own root.
        View root = inflater.inflate(R.layout.uikit_row_received_translation_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout holding these ids; otherwise the cast or the missing-id
     * exit fails.
     */
    @NonNull
    public static UikitRowReceivedTranslationLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // A null result breaks out here with id naming that view, skipping later lookups. If
        // tv_translation_status is absent, v_divider is never searched, and the message names
        // tv_translation_status.
        missingId: {
            id = R.id.iv_translation;
            ChatUIKitImageView ivTranslation = ViewBindings.findChildViewById(rootView, id);
            if (ivTranslation == null) {
                break missingId;
            }

            id = R.id.tv_translation_content;
            TextView tvTranslationContent = ViewBindings.findChildViewById(rootView, id);
            if (tvTranslationContent == null) {
                break missingId;
            }

            id = R.id.tv_translation_status;
            TextView tvTranslationStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvTranslationStatus == null) {
                break missingId;
            }

            id = R.id.v_divider;
            View vDivider = ViewBindings.findChildViewById(rootView, id);
            if (vDivider == null) {
                break missingId;
            }

            return new UikitRowReceivedTranslationLayoutBinding((ConstraintLayout) rootView,
                    ivTranslation, tvTranslationContent, tvTranslationStatus, vDivider);
        }
        // getResourceName yields a readable package:id/entry name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
