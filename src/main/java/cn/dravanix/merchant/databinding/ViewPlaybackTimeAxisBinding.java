/*
 * Connects the view_playback_time_axis layout to typed fields. The layout is inflated into a
 * caller's parent, then each required child is looked up by id, and a binding is built only when
 * all ten are found. The root field holds the view the lookups ran against, so after inflate,
 * getRoot returns the caller's parent rather than a newly created view. Use inflate to create the
 * views, and bind when the layout is already under a view.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

/**
 * Holds the root plus one final reference per required view; all are set once in the private
 * constructor and never change afterwards.
 */
public final class ViewPlaybackTimeAxisBinding implements ViewBinding {
  /**
   * The view the lookups in bind ran against; for inflate this is the caller's parent, not a view
   * produced by the inflation.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout playbackDatePickContainer;

  @NonNull
  public final RelativeLayout playbackDatePickShader;

  @NonNull
  public final TextView playbackEventTypeMotionTv;

  @NonNull
  public final TextView playbackEventTypeTimingTv;

  @NonNull
  public final TextView playbackNextDayTv;

  @NonNull
  public final TextView playbackPickDateTv;

  @NonNull
  public final TextView playbackPreDayTv;

  @NonNull
  public final ConstraintLayout playbackTimeAxisContainer;

  @NonNull
  public final FrameLayout playbackTimeAxisLayoutContainer;

  @NonNull
  public final TextView playbackTimestampTv;

  private ViewPlaybackTimeAxisBinding(@NonNull View rootView,
      @NonNull FrameLayout playbackDatePickContainer,
      @NonNull RelativeLayout playbackDatePickShader, @NonNull TextView playbackEventTypeMotionTv,
      @NonNull TextView playbackEventTypeTimingTv, @NonNull TextView playbackNextDayTv,
      @NonNull TextView playbackPickDateTv, @NonNull TextView playbackPreDayTv,
      @NonNull ConstraintLayout playbackTimeAxisContainer,
      @NonNull FrameLayout playbackTimeAxisLayoutContainer,
      @NonNull TextView playbackTimestampTv) {
    this.rootView = rootView;
    this.playbackDatePickContainer = playbackDatePickContainer;
    this.playbackDatePickShader = playbackDatePickShader;
    this.playbackEventTypeMotionTv = playbackEventTypeMotionTv;
    this.playbackEventTypeTimingTv = playbackEventTypeTimingTv;
    this.playbackNextDayTv = playbackNextDayTv;
    this.playbackPickDateTv = playbackPickDateTv;
    this.playbackPreDayTv = playbackPreDayTv;
    this.playbackTimeAxisContainer = playbackTimeAxisContainer;
    this.playbackTimeAxisLayoutContainer = playbackTimeAxisLayoutContainer;
    this.playbackTimestampTv = playbackTimestampTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlaybackTimeAxisBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_playback_time_axis, parent);
    return bind(parent);
  }

  /**
   * Looks up the ten required views in a fixed order inside the labelled block, searching below
   * rootView. The first lookup that returns null breaks out, and because id was assigned just
   * before that lookup, the error names exactly that view. For example, if playback_next_day_tv is
   * absent, the four earlier lookups succeed and the exception message ends with that id's
   * resource name. No partial binding is ever returned: one missing child throws.
   */
  @NonNull
  public static ViewPlaybackTimeAxisBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.playback_date_pick_container;
      FrameLayout playbackDatePickContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackDatePickContainer == null) {
        break missingId;
      }

      id = R.id.playback_date_pick_shader;
      RelativeLayout playbackDatePickShader = ViewBindings.findChildViewById(rootView, id);
      if (playbackDatePickShader == null) {
        break missingId;
      }

      id = R.id.playback_event_type_motion_tv;
      TextView playbackEventTypeMotionTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackEventTypeMotionTv == null) {
        break missingId;
      }

      id = R.id.playback_event_type_timing_tv;
      TextView playbackEventTypeTimingTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackEventTypeTimingTv == null) {
        break missingId;
      }

      id = R.id.playback_next_day_tv;
      TextView playbackNextDayTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackNextDayTv == null) {
        break missingId;
      }

      id = R.id.playback_pick_date_tv;
      TextView playbackPickDateTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackPickDateTv == null) {
        break missingId;
      }

      id = R.id.playback_pre_day_tv;
      TextView playbackPreDayTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackPreDayTv == null) {
        break missingId;
      }

      id = R.id.playback_time_axis_container;
      ConstraintLayout playbackTimeAxisContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackTimeAxisContainer == null) {
        break missingId;
      }

      id = R.id.playback_time_axis_layout_container;
      FrameLayout playbackTimeAxisLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (playbackTimeAxisLayoutContainer == null) {
        break missingId;
      }

      id = R.id.playback_timestamp_tv;
      TextView playbackTimestampTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackTimestampTv == null) {
        break missingId;
      }

      return new ViewPlaybackTimeAxisBinding(rootView, playbackDatePickContainer,
          playbackDatePickShader, playbackEventTypeMotionTv, playbackEventTypeTimingTv,
          playbackNextDayTv, playbackPickDateTv, playbackPreDayTv, playbackTimeAxisContainer,
          playbackTimeAxisLayoutContainer, playbackTimestampTv);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
