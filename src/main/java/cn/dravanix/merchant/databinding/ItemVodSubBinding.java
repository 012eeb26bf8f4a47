/*
 * Binds the item_vod_sub layout: a LinearLayout root with three TextViews (durationDisplay,
 * playing, startTime) and a nested LinearLayout, vodItemSub. inflate creates the tree and passes
 * it to bind, which fills the fields only after all four children are found by id.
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

public final class ItemVodSubBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView durationDisplay;

  @NonNull
  public final TextView playing;

  @NonNull
  public final TextView startTime;

  /**
   * This field is separate from rootView even though both are LinearLayouts. vodItemSub is found
   * by id under the root, while rootView is just the view handed to bind, cast.
   */
  @NonNull
  public final LinearLayout vodItemSub;

  private ItemVodSubBinding(@NonNull LinearLayout rootView, @NonNull TextView durationDisplay,
      @NonNull TextView playing, @NonNull TextView startTime, @NonNull LinearLayout vodItemSub) {
    this.rootView = rootView;
    this.durationDisplay = durationDisplay;
    this.playing = playing;
    this.startTime = startTime;
    this.vodItemSub = vodItemSub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVodSubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVodSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. With attachToParent true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.item_vod_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVodSubBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.durationDisplay;
      TextView durationDisplay = ViewBindings.findChildViewById(rootView, id);
      if (durationDisplay == null) {
        break missingId;
      }

      id = R.id.playing;
      TextView playing = ViewBindings.findChildViewById(rootView, id);
      if (playing == null) {
        break missingId;
      }

      id = R.id.startTime;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.vod_item_sub;
      // The generic findChildViewById result is cast to the type it is assigned to, so a view of
      // another type under this id would fail with ClassCastException.
      LinearLayout vodItemSub = ViewBindings.findChildViewById(rootView, id);
      if (vodItemSub == null) {
        break missingId;
      }

      return new ItemVodSubBinding((LinearLayout) rootView, durationDisplay, playing, startTime,
          vodItemSub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
