/*
 * Binds the views of the activity_chat_group layout: inflate builds the view tree and hands its
 * root to bind, which looks up a fragment container and two ComposeView hosts by id and wraps them
 * with the LinearLayout root. Lookups run in a fixed order, and the first missing view stops
 * binding with a NullPointerException naming its resource id, so a binding object exists only when
 * all three views were found.
 */
package me.torvarex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.app.R;

/**
 * Instances come only from bind, through the private constructor, so every final field below is
 * set once and is never null on an existing binding.
 */
public final class ActivityChatGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView chatFragmentContainer;

  @NonNull
  public final ComposeView chatTitle;

  @NonNull
  public final ComposeView joinBanner;

  private ActivityChatGroupBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView chatFragmentContainer, @NonNull ComposeView chatTitle,
      @NonNull ComposeView joinBanner) {
    this.rootView = rootView;
    this.chatFragmentContainer = chatFragmentContainer;
    this.chatTitle = chatTitle;
    this.joinBanner = joinBanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // left to the next step, and bind then runs the same way in both cases.
    View root = inflater.inflate(R.layout.activity_chat_group, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatGroupBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.chatFragmentContainer;
      FragmentContainerView chatFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatFragmentContainer == null) {
        break missingId;
      }

      id = R.id.chatTitle;
      ComposeView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      id = R.id.joinBanner;
      ComposeView joinBanner = ViewBindings.findChildViewById(rootView, id);
      if (joinBanner == null) {
        break missingId;
      }

      return new ActivityChatGroupBinding((LinearLayout) rootView, chatFragmentContainer,
          chatTitle, joinBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
