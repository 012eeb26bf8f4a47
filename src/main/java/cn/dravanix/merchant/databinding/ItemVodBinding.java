/*
 * Binds the item_vod layout: a LinearLayout root with a RecyclerView (listSub), a TextView (time)
 * and a TimelineView from the timelineview library. bind looks up each child by id in that order
 * and throws on the first one that is absent. inflate creates the tree and delegates to bind,
 * adding the tree to the parent first only when asked.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

import com.github.vipulasri.timelineview.TimelineView;

public final class ItemVodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested list inside this view. The binding only holds the reference and sets no adapter or
   * layout manager on it.
   */
  @NonNull
  public final RecyclerView listSub;

  @NonNull
  public final TextView time;

  @NonNull
  public final TimelineView timeline;

  private ItemVodBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listSub,
      @NonNull TextView time, @NonNull TimelineView timeline) {
    this.rootView = rootView;
    this.listSub = listSub;
    this.time = time;
    this.timeline = timeline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVodBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.list_sub;
      RecyclerView listSub = ViewBindings.findChildViewById(rootView, id);
      if (listSub == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timeline;
      // timeline is the last lookup, so reaching this check means listSub and time were both
      // found.
      TimelineView timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      return new ItemVodBinding((LinearLayout) rootView, listSub, time, timeline);
    }
    // Resolves the failing id to its resource name for the message. A miss on list_sub, for
    // example, names list_sub and stops before time or timeline are tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
