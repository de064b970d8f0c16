/*
 * Binds the block-list layout to typed fields. inflate builds the tree from
 * R.layout.fragment_block_list_layout, and bind resolves six child views by ID and throws if any
 * is absent. The root is cast to LinearLayout. Views are looked up in field order, so the first
 * missing one decides the error message.
 */
package me.torvarex.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.im.R;
import me.torvarex.im.widget.ChatUIKitSearchView;
import me.torvarex.im.widget.ChatUIKitSidebar;
import me.torvarex.im.widget.ChatUIKitTitleBar;
import me.torvarex.im.widget.RefreshLayout;

public final class FragmentBlockListLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView floatingHeader;

  public final RefreshLayout refreshLayout;

  public final RecyclerView rvList;

  public final ChatUIKitSearchView searchBar;

  public final ChatUIKitSidebar sideBarContact;

  public final ChatUIKitTitleBar titleContact;

  private FragmentBlockListLayoutBinding(LinearLayout rootView,
      TextView floatingHeader, RefreshLayout refreshLayout,
      RecyclerView rvList, ChatUIKitSearchView searchBar,
      ChatUIKitSidebar sideBarContact, ChatUIKitTitleBar titleContact) {
    this.rootView = rootView;
    this.floatingHeader = floatingHeader;
    this.refreshLayout = refreshLayout;
    this.rvList = rvList;
    this.searchBar = searchBar;
    this.sideBarContact = sideBarContact;
    this.titleContact = titleContact;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentBlockListLayoutBinding inflate(LayoutInflater inflater) {
    // Inflates detached, so the caller must add getRoot to a parent itself.
    return inflate(inflater, null, false);
  }

  public static FragmentBlockListLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passes false for attach so that bind gets the layout root; attaching happens below only when
    // asked.
    View root = inflater.inflate(R.layout.fragment_block_list_layout, parent, false);
    // When this is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentBlockListLayoutBinding bind(View rootView) {
    // Tracks the current lookup; after a break it still holds the missing view's ID.
    int id;
    // Breaks on the first null. For example, with rv_list missing, floating_header and
    // refresh_layout are found, then the break leaves id equal to R.id.rv_list.
    missingId: {
      id = R.id.floating_header;
      TextView floatingHeader = ViewBindings.findChildViewById(rootView, id);
      if (floatingHeader == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      // The lookup covers descendants of the root but never the root itself.
      RefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.search_bar;
      ChatUIKitSearchView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.side_bar_contact;
      ChatUIKitSidebar sideBarContact = ViewBindings.findChildViewById(rootView, id);
      if (sideBarContact == null) {
        break missingId;
      }

      id = R.id.title_contact;
      ChatUIKitTitleBar titleContact = ViewBindings.findChildViewById(rootView, id);
      if (titleContact == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new FragmentBlockListLayoutBinding((LinearLayout) rootView, floatingHeader,
          refreshLayout, rvList, searchBar, sideBarContact, titleContact);
    }
    // The package:type/entry resource name identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
