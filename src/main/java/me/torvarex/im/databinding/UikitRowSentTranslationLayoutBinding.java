/*
 * Binds the translation block of a sent row, R.layout.uikit_row_sent_translation_layout, to four
 * typed fields: an icon, two text views and a divider held as a plain View. Either inflate
 * overload produces the tree and passes it to bind, which can also wrap an existing tree. bind
 * returns a binding only when all four IDs resolve under a ConstraintLayout root, and otherwise
 * throws, naming the first missing ID.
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

public final class UikitRowSentTranslationLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChatUIKitImageView ivTranslation;

  @NonNull
  public final TextView tvTranslationContent;

  @NonNull
  public final TextView tvTranslationStatus;

  /**
   * Typed as View, so any widget class with this ID satisfies the lookup.
   */
  @NonNull
  public final View vDivider;

  /**
   * Private, so instances come only from bind, with every argument already checked for null.
   */
  private UikitRowSentTranslationLayoutBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull ChatUIKitImageView ivTranslation,
                                               @NonNull TextView tvTranslationContent,
                                               @NonNull TextView tvTranslationStatus,
                                               @NonNull View vDivider) {
    this.rootView = rootView;
    this.ivTranslation = ivTranslation;
    this.tvTranslationContent = tvTranslationContent;
    this.tvTranslationStatus = tvTranslationStatus;
    this.vDivider = vDivider;
  }

  /**
   * Gives back the root ConstraintLayout that bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root's layout_ attributes are not resolved against any container,
   * and the caller must attach the root itself.
   */
  @NonNull
  public static UikitRowSentTranslationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater sees parent only for LayoutParams and never attaches. When attachToParent is
   * true, addView attaches the root, which needs a non-null parent.
   */
  @NonNull
  public static UikitRowSentTranslationLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uikit_row_sent_translation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves iv_translation, then tv_translation_content, then tv_translation_status, then
   * v_divider inside rootView, so a missing earlier ID is always the one reported.
   */
  @NonNull
  public static UikitRowSentTranslationLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, leaving its ID in id.
    int id;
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

      // All four lookups succeeded at this point. The root cast requires a ConstraintLayout.
      return new UikitRowSentTranslationLayoutBinding((ConstraintLayout) rootView, ivTranslation,
          tvTranslationContent, tvTranslationStatus, vDivider);
    }
    // Only reached via break. For example, with the first three views present and v_divider
    // absent, id is R.id.v_divider, and its resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
