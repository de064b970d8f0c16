/*
 * Binds the contact-details layout to typed fields. inflate builds the view tree from
 * R.layout.ease_layout_contact_details, and bind looks up eleven child views by ID and fails fast
 * if any is missing. The root is cast to LinearLayoutCompat, so the layout's top element must be
 * that type. All fields are final and set once in the private constructor, so callers get an
 * instance only through inflate or bind.
 */
package me.torvarex.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.im.R;
import me.torvarex.im.widget.ChatUIKitArrowItemView;
import me.torvarex.im.widget.ChatUIKitCustomAvatarView;
import me.torvarex.im.widget.ChatUIKitImageView;
import me.torvarex.im.widget.ChatUIKitSwitchItemView;
import me.torvarex.im.widget.ChatUIKitTitleBar;

public final class EaseLayoutContactDetailsBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot.
   */
  private final LinearLayoutCompat rootView;

  public final ChatUIKitCustomAvatarView epPresence;

  public final LinearLayoutCompat functionLayout;

  public final GridView gvGridview;

  public final ChatUIKitImageView icNotice;

  public final ChatUIKitArrowItemView itemClear;

  public final ChatUIKitSwitchItemView switchItemBlack;

  public final ChatUIKitSwitchItemView switchItemDisturb;

  public final ChatUIKitTitleBar titleBar;

  public final TextView tvName;

  public final TextView tvNumber;

  public final TextView tvSignature;

  private EaseLayoutContactDetailsBinding(LinearLayoutCompat rootView,
      ChatUIKitCustomAvatarView epPresence,
      LinearLayoutCompat functionLayout, GridView gvGridview,
      ChatUIKitImageView icNotice, ChatUIKitArrowItemView itemClear,
      ChatUIKitSwitchItemView switchItemBlack,
      ChatUIKitSwitchItemView switchItemDisturb,
      ChatUIKitTitleBar titleBar, TextView tvName, TextView tvNumber,
      TextView tvSignature) {
    this.rootView = rootView;
    this.epPresence = epPresence;
    this.functionLayout = functionLayout;
    this.gvGridview = gvGridview;
    this.icNotice = icNotice;
    this.itemClear = itemClear;
    this.switchItemBlack = switchItemBlack;
    this.switchItemDisturb = switchItemDisturb;
    this.titleBar = titleBar;
    this.tvName = tvName;
    this.tvNumber = tvNumber;
    this.tvSignature = tvSignature;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static EaseLayoutContactDetailsBinding inflate(LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from its layout_ attributes, and the view
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  public static EaseLayoutContactDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so bind receives the layout's own root and not the
    // parent; attaching is done by hand below. Passing the parent still lets it generate
    // LayoutParams for the root.
    View root = inflater.inflate(R.layout.ease_layout_contact_details, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static EaseLayoutContactDetailsBinding bind(View rootView) {
    // Holds the ID being looked up, so after a break it names the view that was not found.
    int id;
    // Each lookup breaks out of this labeled block on null, and reaching the return means every
    // view was found. For example, if tv_number is absent, id still holds R.id.tv_number when the
    // break runs, and the error names that resource.
    missingId: {
      id = R.id.ep_presence;
      // Searches below the root, never matching the root itself, and returns null when no view has
      // this ID.
      ChatUIKitCustomAvatarView epPresence = ViewBindings.findChildViewById(rootView, id);
      if (epPresence == null) {
        break missingId;
      }

      id = R.id.function_layout;
      LinearLayoutCompat functionLayout = ViewBindings.findChildViewById(rootView, id);
      if (functionLayout == null) {
        break missingId;
      }

      id = R.id.gvGridview;
      GridView gvGridview = ViewBindings.findChildViewById(rootView, id);
      if (gvGridview == null) {
        break missingId;
      }

      id = R.id.ic_notice;
      ChatUIKitImageView icNotice = ViewBindings.findChildViewById(rootView, id);
      if (icNotice == null) {
        break missingId;
      }

      id = R.id.item_clear;
      ChatUIKitArrowItemView itemClear = ViewBindings.findChildViewById(rootView, id);
      if (itemClear == null) {
        break missingId;
      }

      id = R.id.switch_item_black;
      ChatUIKitSwitchItemView switchItemBlack = ViewBindings.findChildViewById(rootView, id);
      if (switchItemBlack == null) {
        break missingId;
      }

      id = R.id.switch_item_disturb;
      ChatUIKitSwitchItemView switchItemDisturb = ViewBindings.findChildViewById(rootView, id);
      if (switchItemDisturb == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ChatUIKitTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tv_signature;
      TextView tvSignature = ViewBindings.findChildViewById(rootView, id);
      if (tvSignature == null) {
        break missingId;
      }

      // The unchecked cast throws ClassCastException if the root is not a LinearLayoutCompat.
      return new EaseLayoutContactDetailsBinding((LinearLayoutCompat) rootView, epPresence,
          functionLayout, gvGridview, icNotice, itemClear, switchItemBlack, switchItemDisturb,
          titleBar, tvName, tvNumber, tvSignature);
    }
    // getResourceName returns the package:type/entry form, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see NullPointerException for any required view that is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
