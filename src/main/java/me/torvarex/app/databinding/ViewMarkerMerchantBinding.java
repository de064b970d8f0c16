/*
 * Gives typed access to the views of the view_marker_merchant layout, so callers can reach them
 * without repeated id lookups. Either inflate overload creates the layout and passes its root to
 * bind, or a caller hands an already inflated root straight to bind. bind looks up twenty-one
 * child views by id in a fixed order and builds the binding only when every lookup succeeds. The
 * first missing id ends the search with an exception that names it, and the root must be a
 * LinearLayout.
 */
package me.torvarex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.willy.ratingbar.BaseRatingBar;

import me.torvarex.app.R;
import me.torvarex.app.ui.view.MaxSizeLinearLayout;

public final class ViewMarkerMerchantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is assigned once in the constructor and is never null, because bind throws
   * before constructing the binding if any lookup returns null.
   */
  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView content;

  @NonNull
  public final MaxSizeLinearLayout contentLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaxSizeLinearLayout limitGroup;

  @NonNull
  public final FrameLayout limitLabel;

  @NonNull
  public final TextView limitValue;

  @NonNull
  public final TextView mediaCount;

  @NonNull
  public final ImageView mountIcon;

  @NonNull
  public final LinearLayout mountLayout;

  @NonNull
  public final TextView mountText;

  @NonNull
  public final LinearLayout nftGroup;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceSuffix;

  @NonNull
  public final TextView rateValue;

  @NonNull
  public final BaseRatingBar ratingBar;

  @NonNull
  public final LinearLayout ratingGroup;

  @NonNull
  public final TextView symbol;

  @NonNull
  public final ImageView tagImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView videoIcon;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument
   * exists; the parameters follow the field order.
   */
  private ViewMarkerMerchantBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView content, @NonNull MaxSizeLinearLayout contentLayout,
      @NonNull ImageView image, @NonNull MaxSizeLinearLayout limitGroup,
      @NonNull FrameLayout limitLabel, @NonNull TextView limitValue, @NonNull TextView mediaCount,
      @NonNull ImageView mountIcon, @NonNull LinearLayout mountLayout, @NonNull TextView mountText,
      @NonNull LinearLayout nftGroup, @NonNull TextView price, @NonNull TextView priceSuffix,
      @NonNull TextView rateValue, @NonNull BaseRatingBar ratingBar,
      @NonNull LinearLayout ratingGroup, @NonNull TextView symbol, @NonNull ImageView tagImage,
      @NonNull TextView title, @NonNull ImageView videoIcon) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.content = content;
    this.contentLayout = contentLayout;
    this.image = image;
    this.limitGroup = limitGroup;
    this.limitLabel = limitLabel;
    this.limitValue = limitValue;
    this.mediaCount = mediaCount;
    this.mountIcon = mountIcon;
    this.mountLayout = mountLayout;
    this.mountText = mountText;
    this.nftGroup = nftGroup;
    this.price = price;
    this.priceSuffix = priceSuffix;
    this.rateValue = rateValue;
    this.ratingBar = ratingBar;
    this.ratingGroup = ratingGroup;
    this.symbol = symbol;
    this.tagImage = tagImage;
    this.title = title;
    this.videoIcon = videoIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams;
   * the caller must add the root to a container itself.
   */
  @NonNull
  public static ViewMarkerMerchantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerMerchantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build matching LayoutParams for the root,
    // and attaching is always false here. With true, inflate would return the parent instead of
    // the new root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.view_marker_merchant, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids. A root that is not a LinearLayout
   * passes every lookup and then fails the cast at construction with a ClassCastException.
   */
  @NonNull
  public static ViewMarkerMerchantBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after a break it holds exactly the id that was not
    // found. For example, if arrow and content exist but contentLayout does not, the third check
    // breaks with id equal to R.id.contentLayout, and the message names contentLayout.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      MaxSizeLinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.limitGroup;
      MaxSizeLinearLayout limitGroup = ViewBindings.findChildViewById(rootView, id);
      if (limitGroup == null) {
        break missingId;
      }

      id = R.id.limitLabel;
      FrameLayout limitLabel = ViewBindings.findChildViewById(rootView, id);
      if (limitLabel == null) {
        break missingId;
      }

      id = R.id.limitValue;
      TextView limitValue = ViewBindings.findChildViewById(rootView, id);
      if (limitValue == null) {
        break missingId;
      }

      id = R.id.mediaCount;
      TextView mediaCount = ViewBindings.findChildViewById(rootView, id);
      if (mediaCount == null) {
        break missingId;
      }

      id = R.id.mountIcon;
      ImageView mountIcon = ViewBindings.findChildViewById(rootView, id);
      if (mountIcon == null) {
        break missingId;
      }

      id = R.id.mountLayout;
      LinearLayout mountLayout = ViewBindings.findChildViewById(rootView, id);
      if (mountLayout == null) {
        break missingId;
      }

      id = R.id.mountText;
      TextView mountText = ViewBindings.findChildViewById(rootView, id);
      if (mountText == null) {
        break missingId;
      }

      id = R.id.nftGroup;
      LinearLayout nftGroup = ViewBindings.findChildViewById(rootView, id);
      if (nftGroup == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.priceSuffix;
      TextView priceSuffix = ViewBindings.findChildViewById(rootView, id);
      if (priceSuffix == null) {
        break missingId;
      }

      id = R.id.rateValue;
      TextView rateValue = ViewBindings.findChildViewById(rootView, id);
      if (rateValue == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      BaseRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingGroup;
      LinearLayout ratingGroup = ViewBindings.findChildViewById(rootView, id);
      if (ratingGroup == null) {
        break missingId;
      }

      id = R.id.symbol;
      TextView symbol = ViewBindings.findChildViewById(rootView, id);
      if (symbol == null) {
        break missingId;
      }

      id = R.id.tagImage;
      ImageView tagImage = ViewBindings.findChildViewById(rootView, id);
      if (tagImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.videoIcon;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups found a view; the root cast is the last check.
      return new ViewMarkerMerchantBinding((LinearLayout) rootView, arrow, content, contentLayout,
          image, limitGroup, limitLabel, limitValue, mediaCount, mountIcon, mountLayout, mountText,
          nftGroup, price, priceSuffix, rateValue, ratingBar, ratingGroup, symbol, tagImage, title,
          videoIcon);
    }
    // Converts the numeric id to its resource name for the message, in the form package:id/entry,
    // such as me.torvarex.app:id/arrow.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partial binding; if several
    // views are absent, only the first in lookup order is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
