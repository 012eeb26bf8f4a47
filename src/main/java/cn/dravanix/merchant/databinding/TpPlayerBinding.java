/*
 * Binds the tp_player layout to a ConstraintLayout root and eighteen child views of mixed types:
 * image views and an image button, text views, linear, frame and relative layouts, and a progress
 * bar. inflate builds the tree and passes it to bind. bind looks up each child by id in
 * declaration order, and either creates the binding with all eighteen references or throws, naming
 * the first id not found. The binding only holds references; it sets no listeners, text or
 * visibility on these views.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

public final class TpPlayerBinding implements ViewBinding {
  /**
   * The root here is a ConstraintLayout, so the cast in bind requires the tp_player root to be
   * one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fullScreen;

  @NonNull
  public final ImageView hd;

  /**
   * The only ImageButton; fullScreen, hd, playing and sound are plain ImageViews. If a view's type
   * changes in the layout, the field type here must change to match, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final ImageButton playImg;

  @NonNull
  public final LinearLayout playbackOperationLayout;

  @NonNull
  public final TextView playbackPlayerStatusFailTipsTv;

  @NonNull
  public final TextView playbackPlayerStatusLoadingTv;

  @NonNull
  public final LinearLayout playbackPlayerStatusRetryLayout;

  @NonNull
  public final LinearLayout playbackSpeedBtn;

  @NonNull
  public final TextView playbackSpeedText;

  @NonNull
  public final FrameLayout playbackTimeAxisLayoutContainer;

  @NonNull
  public final TextView playbackTimestampTv;

  @NonNull
  public final FrameLayout playbackVideoLayout;

  @NonNull
  public final FrameLayout playbackVideoViewHolder;

  @NonNull
  public final ImageView playing;

  @NonNull
  public final LinearLayout progressLl;

  @NonNull
  public final ImageView sound;

  @NonNull
  public final RelativeLayout vodLoading;

  @NonNull
  public final ProgressBar vodLoadingProgress;

  /**
   * Takes the root plus all eighteen children in the same order bind finds them. It is private, so
   * only bind calls it, after its null checks.
   */
  private TpPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView fullScreen,
      @NonNull ImageView hd, @NonNull ImageButton playImg,
      @NonNull LinearLayout playbackOperationLayout,
      @NonNull TextView playbackPlayerStatusFailTipsTv,
      @NonNull TextView playbackPlayerStatusLoadingTv,
      @NonNull LinearLayout playbackPlayerStatusRetryLayout,
      @NonNull LinearLayout playbackSpeedBtn, @NonNull TextView playbackSpeedText,
      @NonNull FrameLayout playbackTimeAxisLayoutContainer, @NonNull TextView playbackTimestampTv,
      @NonNull FrameLayout playbackVideoLayout, @NonNull FrameLayout playbackVideoViewHolder,
      @NonNull ImageView playing, @NonNull LinearLayout progressLl, @NonNull ImageView sound,
      @NonNull RelativeLayout vodLoading, @NonNull ProgressBar vodLoadingProgress) {
    this.rootView = rootView;
    this.fullScreen = fullScreen;
    this.hd = hd;
    this.playImg = playImg;
    this.playbackOperationLayout = playbackOperationLayout;
    this.playbackPlayerStatusFailTipsTv = playbackPlayerStatusFailTipsTv;
    this.playbackPlayerStatusLoadingTv = playbackPlayerStatusLoadingTv;
    this.playbackPlayerStatusRetryLayout = playbackPlayerStatusRetryLayout;
    this.playbackSpeedBtn = playbackSpeedBtn;
    this.playbackSpeedText = playbackSpeedText;
    this.playbackTimeAxisLayoutContainer = playbackTimeAxisLayoutContainer;
    this.playbackTimestampTv = playbackTimestampTv;
    this.playbackVideoLayout = playbackVideoLayout;
    this.playbackVideoViewHolder = playbackVideoViewHolder;
    this.playing = playing;
    this.progressLl = progressLl;
    this.sound = sound;
    this.vodLoading = vodLoading;
    this.vodLoadingProgress = vodLoadingProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout given to bind, the view to add to a window or parent. The
    // eighteen fields are all found under it.
    return rootView;
  }

  @NonNull
  public static TpPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TpPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attaching is done by addView
    // below. attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.tp_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TpPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups follow field order, from full_screen to vod_loading_progress, and stop at the
      // first null. If, for example, playback_speed_text is missing, the first eight succeed, id
      // holds R.id.playback_speed_text at the break, and the nine after it are never searched.
      id = R.id.full_screen;
      ImageView fullScreen = ViewBindings.findChildViewById(rootView, id);
      if (fullScreen == null) {
        break missingId;
      }

      id = R.id.hd;
      ImageView hd = ViewBindings.findChildViewById(rootView, id);
      if (hd == null) {
        break missingId;
      }

      id = R.id.play_img;
      ImageButton playImg = ViewBindings.findChildViewById(rootView, id);
      if (playImg == null) {
        break missingId;
      }

      id = R.id.playback_operation_layout;
      LinearLayout playbackOperationLayout = ViewBindings.findChildViewById(rootView, id);
      if (playbackOperationLayout == null) {
        break missingId;
      }

      id = R.id.playback_playerStatus_failTips_tv;
      TextView playbackPlayerStatusFailTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackPlayerStatusFailTipsTv == null) {
        break missingId;
      }

      id = R.id.playback_playerStatus_loading_tv;
      TextView playbackPlayerStatusLoadingTv = ViewBindings.findChildViewById(rootView, id);
      if (playbackPlayerStatusLoadingTv == null) {
        break missingId;
      }

      id = R.id.playback_playerStatus_retry_layout;
      LinearLayout playbackPlayerStatusRetryLayout = ViewBindings.findChildViewById(rootView, id);
      if (playbackPlayerStatusRetryLayout == null) {
        break missingId;
      }

      // Several ids resolve to containers, such as this LinearLayout and the FrameLayouts for the
      // time axis and video. The declared type of each variable sets the cast applied to the found
      // view.
      id = R.id.playback_speed_btn;
      LinearLayout playbackSpeedBtn = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeedBtn == null) {
        break missingId;
      }

      id = R.id.playback_speed_text;
      TextView playbackSpeedText = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeedText == null) {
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

      id = R.id.playback_video_layout;
      FrameLayout playbackVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (playbackVideoLayout == null) {
        break missingId;
      }

      id = R.id.playback_video_viewHolder;
      FrameLayout playbackVideoViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (playbackVideoViewHolder == null) {
        break missingId;
      }

      id = R.id.playing;
      ImageView playing = ViewBindings.findChildViewById(rootView, id);
      if (playing == null) {
        break missingId;
      }

      id = R.id.progress_ll;
      LinearLayout progressLl = ViewBindings.findChildViewById(rootView, id);
      if (progressLl == null) {
        break missingId;
      }

      id = R.id.sound;
      ImageView sound = ViewBindings.findChildViewById(rootView, id);
      if (sound == null) {
        break missingId;
      }

      // Each of these is required on its own; finding vod_loading does not excuse a missing
      // vod_loading_progress.
      id = R.id.vod_loading;
      RelativeLayout vodLoading = ViewBindings.findChildViewById(rootView, id);
      if (vodLoading == null) {
        break missingId;
      }

      id = R.id.vod_loading_progress;
      ProgressBar vodLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (vodLoadingProgress == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded. The cast throws ClassCastException if
      // the view handed to bind is not a ConstraintLayout.
      return new TpPlayerBinding((ConstraintLayout) rootView, fullScreen, hd, playImg,
          playbackOperationLayout, playbackPlayerStatusFailTipsTv, playbackPlayerStatusLoadingTv,
          playbackPlayerStatusRetryLayout, playbackSpeedBtn, playbackSpeedText,
          playbackTimeAxisLayoutContainer, playbackTimestampTv, playbackVideoLayout,
          playbackVideoViewHolder, playing, progressLl, sound, vodLoading, vodLoadingProgress);
    }
    // Turns the failing id into its full resource name, so the thrown NullPointerException carries
    // that name instead of the integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
