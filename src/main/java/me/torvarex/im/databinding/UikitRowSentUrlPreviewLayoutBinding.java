/*
 * Binds the link-preview block of a sent row, R.layout.uikit_row_sent_url_preview_layout, to six
 * typed fields: a nested ConstraintLayout, an icon, three text views and a divider. The inflate
 * overloads inflate the layout and pass the result to bind, and bind can also be used on a tree
 * built elsewhere. bind resolves every ID before constructing the binding, so each field is
 * non-null, and it throws, naming the first ID it cannot find.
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

public final class UikitRowSentUrlPreviewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout nested inside the root, looked up by ID like the other children.
   */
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

  @NonNull
  public final View vDivider;

  /**
   * Called only from bind after all six lookups succeed. It assigns fields without checks.
   */
  private UikitRowSentUrlPreviewLayoutBinding(@NonNull ConstraintLayout rootView,
                                              @NonNull ConstraintLayout describeLayout,
                                              @NonNull ChatUIKitImageView ivIcon,
                                              @NonNull TextView tvDescribe, @NonNull TextView tvTitle,
                                              @NonNull TextView tvUrl, @NonNull View vDivider) {
    this.rootView = rootView;
    this.describeLayout = describeLayout;
    this.ivIcon = ivIcon;
    this.tvDescribe = tvDescribe;
    this.tvTitle = tvTitle;
    this.tvUrl = tvUrl;
    this.vDivider = vDivider;
  }

  /**
   * Returns the root ConstraintLayout passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attachment, so adding the root to a container is left to
   * the caller.
   */
  @NonNull
  public static UikitRowSentUrlPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Giving parent to the inflater lets it produce matching LayoutParams while attachment stays
   * off. A true attachToParent then calls addView on parent, which must not be null.
   */
  @NonNull
  public static UikitRowSentUrlPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uikit_row_sent_url_preview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up describe_layout, iv_icon, tv_describe, tv_title, tv_url and v_divider in that order
   * inside rootView, leaving the labelled block at the first one that is null.
   */
  @NonNull
  public static UikitRowSentUrlPreviewLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, leaving its ID in id.
    int id;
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

      // Reached only when all six views were found. The cast requires the root itself to be a
      // ConstraintLayout.
      return new UikitRowSentUrlPreviewLayoutBinding((ConstraintLayout) rootView, describeLayout,
          ivIcon, tvDescribe, tvTitle, tvUrl, vDivider);
    }
    // The break leaves id at the failing ID. If tv_title is absent, for example, describe_layout,
    // iv_icon and tv_describe were found, and the message names tv_title's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
