/*
 * Binds the views of the activity_home layout, whose CoordinatorLayout root holds a texture map
 * view, a MotionLayout, several ComposeView hosts, and image, text and layout views. inflate
 * builds the tree and passes the root to bind, which looks up 28 child views by id in a fixed
 * order, then calls the private constructor with the root and all of them. The first view that is
 * absent ends binding with a NullPointerException naming its id, so a caller gets either every
 * reference or none.
 */
package me.torvarex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.TextureMapView;

import me.torvarex.app.R;

/**
 * Every field is final and assigned once by the private constructor, which only bind calls, so
 * code holding an instance can use any field without a null check.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as CoordinatorLayout rather
   * than as a plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ComposeView ad;

  @NonNull
  public final ComposeView aiChatContainer;

  @NonNull
  public final ImageView blurImageView;

  @NonNull
  public final ComposeView bottomSheetContainer;

  @NonNull
  public final ComposeView categoryRow;

  @NonNull
  public final FrameLayout checkShopList;

  /**
   * Refers to the same object as rootView: bind takes it from the root itself instead of searching
   * for it, so it can never be the view reported as missing.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final ImageView ivLocal;

  @NonNull
  public final ImageView ldHomeActiveIv;

  @NonNull
  public final TextureMapView map;

  @NonNull
  public final ComposeView message;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final ComposeView navHost;

  @NonNull
  public final ImageView publishCloseIv;

  @NonNull
  public final ImageView publishDynamicIv;

  @NonNull
  public final ImageView publishRedbagIv;

  @NonNull
  public final TextView requestBtnText;

  @NonNull
  public final ImageView requestLocationArrow;

  @NonNull
  public final FrameLayout requestLocationBtn;

  @NonNull
  public final TextView requestLocationContent;

  @NonNull
  public final LinearLayout requestLocationDes;

  @NonNull
  public final LinearLayout requestLocationGroup;

  @NonNull
  public final ImageView requestLocationIcon;

  @NonNull
  public final RelativeLayout shadowLayout;

  @NonNull
  public final RelativeLayout shadowView;

  @NonNull
  public final ComposeView tabContainer;

  /**
   * Declared as a plain View, so a view of any class with the id topLayer satisfies the lookup.
   */
  @NonNull
  public final View topLayer;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final ComposeView uploadStateView;

  /**
   * Parameters follow the field order, and many share a type, such as eight ComposeView and eight
   * ImageView parameters, so swapping two of them in the call from bind still compiles and
   * silently binds the wrong views.
   */
  private ActivityHomeBinding(@NonNull CoordinatorLayout rootView, @NonNull ComposeView ad,
      @NonNull ComposeView aiChatContainer, @NonNull ImageView blurImageView,
      @NonNull ComposeView bottomSheetContainer, @NonNull ComposeView categoryRow,
      @NonNull FrameLayout checkShopList, @NonNull CoordinatorLayout container,
      @NonNull ImageView ivLocal, @NonNull ImageView ldHomeActiveIv, @NonNull TextureMapView map,
      @NonNull ComposeView message, @NonNull MotionLayout motionLayout,
      @NonNull ComposeView navHost, @NonNull ImageView publishCloseIv,
      @NonNull ImageView publishDynamicIv, @NonNull ImageView publishRedbagIv,
      @NonNull TextView requestBtnText, @NonNull ImageView requestLocationArrow,
      @NonNull FrameLayout requestLocationBtn, @NonNull TextView requestLocationContent,
      @NonNull LinearLayout requestLocationDes, @NonNull LinearLayout requestLocationGroup,
      @NonNull ImageView requestLocationIcon, @NonNull RelativeLayout shadowLayout,
      @NonNull RelativeLayout shadowView, @NonNull ComposeView tabContainer,
      @NonNull View topLayer, @NonNull TextView tvArea, @NonNull ComposeView uploadStateView) {
    this.rootView = rootView;
    this.ad = ad;
    this.aiChatContainer = aiChatContainer;
    this.blurImageView = blurImageView;
    this.bottomSheetContainer = bottomSheetContainer;
    this.categoryRow = categoryRow;
    this.checkShopList = checkShopList;
    this.container = container;
    this.ivLocal = ivLocal;
    this.ldHomeActiveIv = ldHomeActiveIv;
    this.map = map;
    this.message = message;
    this.motionLayout = motionLayout;
    this.navHost = navHost;
    this.publishCloseIv = publishCloseIv;
    this.publishDynamicIv = publishDynamicIv;
    this.publishRedbagIv = publishRedbagIv;
    this.requestBtnText = requestBtnText;
    this.requestLocationArrow = requestLocationArrow;
    this.requestLocationBtn = requestLocationBtn;
    this.requestLocationContent = requestLocationContent;
    this.requestLocationDes = requestLocationDes;
    this.requestLocationGroup = requestLocationGroup;
    this.requestLocationIcon = requestLocationIcon;
    this.shadowLayout = shadowLayout;
    this.shadowView = shadowView;
    this.tabContainer = tabContainer;
    this.topLayer = topLayer;
    this.tvArea = tvArea;
    this.uploadStateView = uploadStateView;
  }

  /**
   * Narrows the return type to CoordinatorLayout; the object is the same one held in container.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is returned
   * detached for the caller to place.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds the tree from activity_home, optionally adds its root to parent, and binds it; every
   * path ends in bind, so a layout lacking any of the 28 looked-up views throws from here.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded: parent only supplies layout params for the root, and the
    // root is added by hand below.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown with the root
    // already inside parent.
    return bind(root);
  }

  /**
   * Looks up each child by id under rootView; the lookup is generic, so a view with the right id
   * but an incompatible class throws ClassCastException at the typed assignment, which escapes
   * without the missing-view message.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id of the view that was not found.
    int id;
    // Each failed lookup breaks out of this block to the error code after it; only the return at
    // the end of the block leaves without an exception.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so if both ad and map are
      // absent, only ad is named in the exception.
      id = R.id.ad;
      ComposeView ad = ViewBindings.findChildViewById(rootView, id);
      if (ad == null) {
        break missingId;
      }

      id = R.id.aiChatContainer;
      ComposeView aiChatContainer = ViewBindings.findChildViewById(rootView, id);
      if (aiChatContainer == null) {
        break missingId;
      }

      id = R.id.blurImageView;
      ImageView blurImageView = ViewBindings.findChildViewById(rootView, id);
      if (blurImageView == null) {
        break missingId;
      }

      // Resource ids keep their layout spelling while fields use camel case, so this id is
      // bottom_sheet_container but the field is bottomSheetContainer; renaming the id in the
      // layout means changing this reference too.
      id = R.id.bottom_sheet_container;
      ComposeView bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainer == null) {
        break missingId;
      }

      id = R.id.categoryRow;
      ComposeView categoryRow = ViewBindings.findChildViewById(rootView, id);
      if (categoryRow == null) {
        break missingId;
      }

      id = R.id.checkShopList;
      FrameLayout checkShopList = ViewBindings.findChildViewById(rootView, id);
      if (checkShopList == null) {
        break missingId;
      }

      // The root is cast, not searched for, and gets no null check; a root of another class throws
      // ClassCastException here, before the remaining lookups run.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.iv_local;
      ImageView ivLocal = ViewBindings.findChildViewById(rootView, id);
      if (ivLocal == null) {
        break missingId;
      }

      id = R.id.ld_home_active_iv;
      ImageView ldHomeActiveIv = ViewBindings.findChildViewById(rootView, id);
      if (ldHomeActiveIv == null) {
        break missingId;
      }

      id = R.id.map;
      TextureMapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.message;
      ComposeView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.motionLayout;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = R.id.navHost;
      ComposeView navHost = ViewBindings.findChildViewById(rootView, id);
      if (navHost == null) {
        break missingId;
      }

      id = R.id.publish_close_iv;
      ImageView publishCloseIv = ViewBindings.findChildViewById(rootView, id);
      if (publishCloseIv == null) {
        break missingId;
      }

      id = R.id.publish_dynamic_iv;
      ImageView publishDynamicIv = ViewBindings.findChildViewById(rootView, id);
      if (publishDynamicIv == null) {
        break missingId;
      }

      id = R.id.publish_redbag_iv;
      ImageView publishRedbagIv = ViewBindings.findChildViewById(rootView, id);
      if (publishRedbagIv == null) {
        break missingId;
      }

      id = R.id.requestBtnText;
      TextView requestBtnText = ViewBindings.findChildViewById(rootView, id);
      if (requestBtnText == null) {
        break missingId;
      }

      id = R.id.requestLocationArrow;
      ImageView requestLocationArrow = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationArrow == null) {
        break missingId;
      }

      id = R.id.requestLocationBtn;
      FrameLayout requestLocationBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationBtn == null) {
        break missingId;
      }

      id = R.id.requestLocationContent;
      TextView requestLocationContent = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationContent == null) {
        break missingId;
      }

      id = R.id.requestLocationDes;
      LinearLayout requestLocationDes = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationDes == null) {
        break missingId;
      }

      id = R.id.requestLocationGroup;
      LinearLayout requestLocationGroup = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationGroup == null) {
        break missingId;
      }

      id = R.id.requestLocationIcon;
      ImageView requestLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationIcon == null) {
        break missingId;
      }

      id = R.id.shadow_layout;
      RelativeLayout shadowLayout = ViewBindings.findChildViewById(rootView, id);
      if (shadowLayout == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      RelativeLayout shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      ComposeView tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.topLayer;
      // The only target type is View, so this lookup can fail by absence but never by class.
      View topLayer = ViewBindings.findChildViewById(rootView, id);
      if (topLayer == null) {
        break missingId;
      }

      id = R.id.tv_area;
      TextView tvArea = ViewBindings.findChildViewById(rootView, id);
      if (tvArea == null) {
        break missingId;
      }

      id = R.id.uploadStateView;
      ComposeView uploadStateView = ViewBindings.findChildViewById(rootView, id);
      if (uploadStateView == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly; the cast root and
      // container are the same object.
      return new ActivityHomeBinding((CoordinatorLayout) rootView, ad, aiChatContainer,
          blurImageView, bottomSheetContainer, categoryRow, checkShopList, container, ivLocal,
          ldHomeActiveIv, map, message, motionLayout, navHost, publishCloseIv, publishDynamicIv,
          publishRedbagIv, requestBtnText, requestLocationArrow, requestLocationBtn,
          requestLocationContent, requestLocationDes, requestLocationGroup, requestLocationIcon,
          shadowLayout, shadowView, tabContainer, topLayer, tvArea, uploadStateView);
    }
    // The name has the form package:type/entry, for example "me.torvarex.app:id/map" when the map
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id is always one of the 28 looked-up child ids, never the
    // root's.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
