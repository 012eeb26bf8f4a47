/*
 * Binds the item_csr_log layout: a LinearLayout root holding three TextViews, actionDesc, selected
 * and time. inflate builds the tree and hands it to bind. bind finds each child by id and throws
 * if any is missing, so every field of a created instance is non-null.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

public final class ItemCsrLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionDesc;

  @NonNull
  public final TextView selected;

  @NonNull
  public final TextView time;

  private ItemCsrLogBinding(@NonNull LinearLayout rootView, @NonNull TextView actionDesc,
      @NonNull TextView selected, @NonNull TextView time) {
    this.rootView = rootView;
    this.actionDesc = actionDesc;
    this.selected = selected;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCsrLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCsrLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from that parent.
    // Attaching happens only in the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_csr_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCsrLogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Children are searched in the order actionDesc, selected, time. If selected is absent, id
      // holds R.id.selected at the break and time is never looked up.
      id = R.id.action_desc;
      TextView actionDesc = ViewBindings.findChildViewById(rootView, id);
      if (actionDesc == null) {
        break missingId;
      }

      id = R.id.selected;
      TextView selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
      return new ItemCsrLogBinding((LinearLayout) rootView, actionDesc, selected, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
