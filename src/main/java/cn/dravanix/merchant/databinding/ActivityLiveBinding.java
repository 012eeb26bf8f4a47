/*
 * Binds the live-view screen layout to typed fields. inflate loads R.layout.activity_live, and
 * bind collects each child view by id into a new instance that callers use through the public
 * fields and getRoot. Most views are required, and the first one missing makes bind throw a
 * NullPointerException naming its id. Six views (fullScreen, operationLayout, playImg,
 * previewOperationDetailLayout, progressLl and talk) are looked up without a check and are marked
 * @Nullable, so callers must test them for null before use. The layout and this class must agree
 * on every required id and on each view's type.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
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

import com.jaltatia.smbcloudbizcommon.TitleBar;

public final class ActivityLiveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView coverImage;

  @Nullable
  public final ImageView fullScreen;

  @NonNull
  public final ImageView hd;

  @Nullable
  public final LinearLayout operationLayout;

  @Nullable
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
  public final ImageView playbackSetVolumeBtn;

  @NonNull
  public final ImageView playbackToggleBtn;

  @Nullable
  public final FrameLayout previewOperationDetailLayout;

  @NonNull
  public final LinearLayout previewRecord;

  @NonNull
  public final TextView previewRecordTimeIv;

  @NonNull
  public final TitleBar previewTitleBar;

  @NonNull
  public final FrameLayout previewVideoLayout;

  @NonNull
  public final SurfaceView previewVideoViewHolder;

  @Nullable
  public final LinearLayout progressLl;

  @NonNull
  public final ImageView recordImg;

  @NonNull
  public final LinearLayout snapshot;

  @Nullable
  public final LinearLayout talk;

  @NonNull
  public final RelativeLayout vgPlayWindow;

  @NonNull
  public final RelativeLayout vodLoading;

  @NonNull
  public final ProgressBar vodLoadingProgress;

  /**
   * Private so that instances come only from bind; the required arguments are non-null only
   * because bind checked them first, and the nullable ones are stored exactly as the lookup
   * returned them.
   */
  private ActivityLiveBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView coverImage,
      @Nullable ImageView fullScreen, @NonNull ImageView hd,
      @Nullable LinearLayout operationLayout, @Nullable ImageButton playImg,
      @NonNull LinearLayout playbackOperationLayout,
      @NonNull TextView playbackPlayerStatusFailTipsTv,
      @NonNull TextView playbackPlayerStatusLoadingTv,
      @NonNull LinearLayout playbackPlayerStatusRetryLayout,
      @NonNull ImageView playbackSetVolumeBtn, @NonNull ImageView playbackToggleBtn,
      @Nullable FrameLayout previewOperationDetailLayout, @NonNull LinearLayout previewRecord,
      @NonNull TextView previewRecordTimeIv, @NonNull TitleBar previewTitleBar,
      @NonNull FrameLayout previewVideoLayout, @NonNull SurfaceView previewVideoViewHolder,
      @Nullable LinearLayout progressLl, @NonNull ImageView recordImg, @NonNull LinearLayout snapshot,
      @Nullable LinearLayout talk, @NonNull RelativeLayout vgPlayWindow,
      @NonNull RelativeLayout vodLoading, @NonNull ProgressBar vodLoadingProgress) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.fullScreen = fullScreen;
    this.hd = hd;
    this.operationLayout = operationLayout;
    this.playImg = playImg;
    this.playbackOperationLayout = playbackOperationLayout;
    this.playbackPlayerStatusFailTipsTv = playbackPlayerStatusFailTipsTv;
    this.playbackPlayerStatusLoadingTv = playbackPlayerStatusLoadingTv;
    this.playbackPlayerStatusRetryLayout = playbackPlayerStatusRetryLayout;
    this.playbackSetVolumeBtn = playbackSetVolumeBtn;
    this.playbackToggleBtn = playbackToggleBtn;
    this.previewOperationDetailLayout = previewOperationDetailLayout;
    this.previewRecord = previewRecord;
    this.previewRecordTimeIv = previewRecordTimeIv;
    this.previewTitleBar = previewTitleBar;
    this.previewVideoLayout = previewVideoLayout;
    this.previewVideoViewHolder = previewVideoViewHolder;
    this.progressLl = progressLl;
    this.recordImg = recordImg;
    this.snapshot = snapshot;
    this.talk = talk;
    this.vgPlayWindow = vgPlayWindow;
    this.vodLoading = vodLoading;
    this.vodLoadingProgress = vodLoadingProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from parent
    // while still returning the layout root itself, which bind needs; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_live, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing;
    // views that only some layout variants contain may be null.
    int id;
    // Required lookups first store their id in id, so a failed check breaks out with exactly that
    // id for the error message after the block.
    missingId: {
      id = R.id.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // Optional lookups pass their id directly instead of through id, so id keeps the last
      // required id. Since no check follows them, a null result is simply stored in the binding
      // and never reaches the error path.
      ImageView fullScreen = ViewBindings.findChildViewById(rootView, R.id.full_screen);

      id = R.id.hd;
      ImageView hd = ViewBindings.findChildViewById(rootView, id);
      if (hd == null) {
        break missingId;
      }

      LinearLayout operationLayout = ViewBindings.findChildViewById(rootView, R.id.operation_layout);

      ImageButton playImg = ViewBindings.findChildViewById(rootView, R.id.play_img);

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

      id = R.id.playback_setVolume_btn;
      ImageView playbackSetVolumeBtn = ViewBindings.findChildViewById(rootView, id);
      if (playbackSetVolumeBtn == null) {
        break missingId;
      }

      id = R.id.playback_toggle_btn;
      ImageView playbackToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (playbackToggleBtn == null) {
        break missingId;
      }

      // Optional like fullScreen: a missing preview_operation_detail_layout leaves this null and
      // the lookups continue.
      FrameLayout previewOperationDetailLayout = ViewBindings.findChildViewById(rootView,
          R.id.preview_operation_detail_layout);

      id = R.id.preview_record;
      LinearLayout previewRecord = ViewBindings.findChildViewById(rootView, id);
      if (previewRecord == null) {
        break missingId;
      }

      id = R.id.preview_record_time_iv;
      TextView previewRecordTimeIv = ViewBindings.findChildViewById(rootView, id);
      if (previewRecordTimeIv == null) {
        break missingId;
      }

      id = R.id.preview_title_bar;
      TitleBar previewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (previewTitleBar == null) {
        break missingId;
      }

      id = R.id.preview_video_layout;
      FrameLayout previewVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewVideoLayout == null) {
        break missingId;
      }

      // The surface view is required like the other player views, so a layout without
      // preview_video_viewHolder fails here and not later in a caller.
      id = R.id.preview_video_viewHolder;
      SurfaceView previewVideoViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (previewVideoViewHolder == null) {
        break missingId;
      }

      LinearLayout progressLl = ViewBindings.findChildViewById(rootView, R.id.progress_ll);

      id = R.id.record_img;
      ImageView recordImg = ViewBindings.findChildViewById(rootView, id);
      if (recordImg == null) {
        break missingId;
      }

      id = R.id.snapshot;
      LinearLayout snapshot = ViewBindings.findChildViewById(rootView, id);
      if (snapshot == null) {
        break missingId;
      }

      // Optional; a missing talk view leaves this null, and id still holds R.id.snapshot from the
      // previous required lookup.
      LinearLayout talk = ViewBindings.findChildViewById(rootView, R.id.talk);

      id = R.id.vg_play_window;
      RelativeLayout vgPlayWindow = ViewBindings.findChildViewById(rootView, id);
      if (vgPlayWindow == null) {
        break missingId;
      }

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

      // Reached only when every required lookup returned non-null; the cast requires the view
      // given to bind to be a ConstraintLayout, otherwise a ClassCastException is thrown here.
      return new ActivityLiveBinding((ConstraintLayout) rootView, coverImage, fullScreen, hd,
          operationLayout, playImg, playbackOperationLayout, playbackPlayerStatusFailTipsTv,
          playbackPlayerStatusLoadingTv, playbackPlayerStatusRetryLayout, playbackSetVolumeBtn,
          playbackToggleBtn, previewOperationDetailLayout, previewRecord, previewRecordTimeIv,
          previewTitleBar, previewVideoLayout, previewVideoViewHolder, progressLl, recordImg,
          snapshot, talk, vgPlayWindow, vodLoading, vodLoadingProgress);
    }
    // For example, a layout with coverImage but no hd sets id to R.id.hd and breaks, whether or
    // not full_screen was found; getResourceName then gives a name of the form package:id/hd,
    // which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
