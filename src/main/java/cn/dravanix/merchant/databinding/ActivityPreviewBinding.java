/*
 * Binds the views of the activity_preview layout to typed final fields and is built the same way
 * as ActivityPlaybackBinding. inflate creates the tree from R.layout.activity_preview and passes
 * its root to bind. bind looks up each id, rejects the first absent @NonNull view with a
 * NullPointerException and hands the rest to the private constructor. Several ids are shared with
 * the playback layout, including hd, play_img, progress_ll and the playback_playerStatus views,
 * but the required set differs: play_img and progress_ll are optional here.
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

import com.jaltatia.smbcloudbizcommon.TitleBar;

public final class ActivityPreviewBinding implements ViewBinding {
  /**
   * Top view of activity_preview, returned by getRoot. The cast in bind requires it to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * May be null: bind does not check it, nor operationLayout, playImg,
   * previewOperationDetailLayout, progressLl or talk. Code using any of these six fields must test
   * for null first.
   */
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
  public final FrameLayout previewVideoViewHolder;

  @Nullable
  public final LinearLayout progressLl;

  @NonNull
  public final ImageView recordImg;

  @NonNull
  public final LinearLayout snapshot;

  @Nullable
  public final LinearLayout talk;

  @NonNull
  public final RelativeLayout vodLoading;

  @NonNull
  public final ProgressBar vodLoadingProgress;

  private ActivityPreviewBinding(@NonNull ConstraintLayout rootView, @Nullable ImageView fullScreen,
      @NonNull ImageView hd, @Nullable LinearLayout operationLayout, @Nullable ImageButton playImg,
      @NonNull LinearLayout playbackOperationLayout,
      @NonNull TextView playbackPlayerStatusFailTipsTv,
      @NonNull TextView playbackPlayerStatusLoadingTv,
      @NonNull LinearLayout playbackPlayerStatusRetryLayout,
      @NonNull ImageView playbackSetVolumeBtn, @NonNull ImageView playbackToggleBtn,
      @Nullable FrameLayout previewOperationDetailLayout, @NonNull LinearLayout previewRecord,
      @NonNull TextView previewRecordTimeIv, @NonNull TitleBar previewTitleBar,
      @NonNull FrameLayout previewVideoLayout, @NonNull FrameLayout previewVideoViewHolder,
      @Nullable LinearLayout progressLl, @NonNull ImageView recordImg, @NonNull LinearLayout snapshot,
      @Nullable LinearLayout talk, @NonNull RelativeLayout vodLoading,
      @NonNull ProgressBar vodLoadingProgress) {
    this.rootView = rootView;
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
    this.vodLoading = vodLoading;
    this.vodLoadingProgress = vodLoadingProgress;
  }

  /**
   * Returns the ConstraintLayout passed to the constructor. Every field refers to a view found
   * inside it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no LayoutParams are built from the root's layout_ attributes and
   * the view is not attached anywhere.
   */
  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent given and attachToRoot false, the inflater returns the layout's own root with
    // LayoutParams built from parent. Attaching then happens through addView, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view tree inflated from activity_preview, including one inflated elsewhere. On a
   * missing required view it throws and returns nothing.
   */
  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing;
    // optional views may be null.
    int id;
    missingId: {
      // full_screen is optional and is looked up first. Its lookup sets id but cannot break, and
      // the next assignment overwrites id before any required check.
      id = R.id.full_screen;
      ImageView fullScreen = ViewBindings.findChildViewById(rootView, id);

      id = R.id.hd;
      ImageView hd = ViewBindings.findChildViewById(rootView, id);
      if (hd == null) {
        break missingId;
      }

      id = R.id.operation_layout;
      LinearLayout operationLayout = ViewBindings.findChildViewById(rootView, id);

      // play_img is optional in this layout, unlike in ActivityPlaybackBinding, where its absence
      // aborts binding.
      id = R.id.play_img;
      ImageButton playImg = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.preview_operation_detail_layout;
      FrameLayout previewOperationDetailLayout = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.preview_video_viewHolder;
      FrameLayout previewVideoViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (previewVideoViewHolder == null) {
        break missingId;
      }

      // progress_ll is also optional here, while ActivityPlaybackBinding requires it.
      id = R.id.progress_ll;
      LinearLayout progressLl = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.talk;
      LinearLayout talk = ViewBindings.findChildViewById(rootView, id);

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

      // Reached only when all required lookups returned non-null. The ConstraintLayout cast is
      // done last, so a wrong root type fails with ClassCastException only after every lookup has
      // run.
      return new ActivityPreviewBinding((ConstraintLayout) rootView, fullScreen, hd, operationLayout,
          playImg, playbackOperationLayout, playbackPlayerStatusFailTipsTv,
          playbackPlayerStatusLoadingTv, playbackPlayerStatusRetryLayout, playbackSetVolumeBtn,
          playbackToggleBtn, previewOperationDetailLayout, previewRecord, previewRecordTimeIv,
          previewTitleBar, previewVideoLayout, previewVideoViewHolder, progressLl, recordImg,
          snapshot, talk, vodLoading, vodLoadingProgress);
    }
    // Example: if snapshot is absent, id still equals R.id.snapshot here, and the message ends
    // with id/snapshot as returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
