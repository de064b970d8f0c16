/*
 * Binds the contact-list layout to typed fields. inflate builds the tree from
 * R.layout.fragment_contact_list_layout, and bind resolves three child views by ID, throwing a
 * NullPointerException that names the first absent one. The root must be a LinearLayout for the
 * cast to succeed.
 */
package me.torvarex.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.im.R;
import me.torvarex.im.feature.contact.widgets.ChatUIKitContactListLayout;
import me.torvarex.im.widget.ChatUIKitSearchView;
import me.torvarex.im.widget.ChatUIKitTitleBar;

public final class FragmentContactListLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ChatUIKitContactListLayout listContact;

  public final ChatUIKitSearchView searchBar;

  public final ChatUIKitTitleBar titleContact;

  private FragmentContactListLayoutBinding(LinearLayout rootView,
      ChatUIKitContactListLayout listContact, ChatUIKitSearchView searchBar,
      ChatUIKitTitleBar titleContact) {
    this.rootView = rootView;
    this.listContact = listContact;
    this.searchBar = searchBar;
    this.titleContact = titleContact;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentContactListLayoutBinding inflate(LayoutInflater inflater) {
    // Leaves the root detached, with no LayoutParams taken from a parent.
    return inflate(inflater, null, false);
  }

  public static FragmentContactListLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout's root; attaching follows only on
    // request and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_contact_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentContactListLayoutBinding bind(View rootView) {
    int id;
    // A null lookup breaks out here with id still set to that view's ID; reaching the return means
    // all three views were found.
    missingId: {
      id = R.id.list_contact;
      ChatUIKitContactListLayout listContact = ViewBindings.findChildViewById(rootView, id);
      if (listContact == null) {
        break missingId;
      }

      id = R.id.search_bar;
      ChatUIKitSearchView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.title_contact;
      ChatUIKitTitleBar titleContact = ViewBindings.findChildViewById(rootView, id);
      if (titleContact == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root type changes.
      return new FragmentContactListLayoutBinding((LinearLayout) rootView, listContact, searchBar,
          titleContact);
    }
    // Turns the numeric ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
