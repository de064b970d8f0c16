/*
 * Binds the ld_dialog_login_custom_no_agree layout, a RelativeLayout root with one TextView whose
 * id is tv_close and whose field is tvClose; inflate builds the tree, and bind looks that view up,
 * throwing NullPointerException with its resource name when it is absent.
 */
package me.torvarex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.torvarex.app.R;

public final class LdDialogLoginCustomNoAgreeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvClose;

  private LdDialogLoginCustomNoAgreeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvClose) {
    this.rootView = rootView;
    this.tvClose = tvClose;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LdDialogLoginCustomNoAgreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LdDialogLoginCustomNoAgreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root layout params from
    // parent, while the attach itself happens in the check below.
    View root = inflater.inflate(R.layout.ld_dialog_login_custom_no_agree, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LdDialogLoginCustomNoAgreeBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id of the view that was not found.
    int id;
    missingId: {
      // The lookup searches below rootView; a view with this id whose class is not a TextView
      // throws ClassCastException at the assignment.
      id = R.id.tv_close;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      return new LdDialogLoginCustomNoAgreeBinding((RelativeLayout) rootView, tvClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
