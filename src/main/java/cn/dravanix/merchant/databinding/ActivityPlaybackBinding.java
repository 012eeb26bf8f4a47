/*
 * Holds typed references to the views of the activity_playback layout so callers can reach them
 * without repeated lookups. Construction goes through the static factories: inflate builds the
 * view tree from R.layout.activity_playback and hands its root to bind, which looks up each child
 * by id and passes the results to the private constructor. A view marked @NonNull must be found
 * under the root, or bind throws a NullPointerException naming the first one that is absent. A
 * @Nullable view is stored as whatever the lookup returned. The object keeps no state beyond these
 * final references, which are all set once in the constructor.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

import com.jaltatia.smbcloudbizcommon.TitleBar;

public final class ActivityPlaybackBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. bind casts the view it receives to
   * ConstraintLayout, so the layout root must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView beginTimeTv;

  /**
   * Optional: bind stores null here when the layout has no view with id empty. The same holds for
   * fullScreen, list, loading, playbackPickDateTv and seleteDateLl, so read any of these six only
   * after a null check.
   */
  @Nullable
  public final LinearLayout empty;

  @NonNull
  public final TextView endTimeTv;

  @Nullable
  public final ImageView fullScreen;

  @NonNull
  public final ImageView hd;

  @Nullable
  public final RecyclerView list;

  @Nullable
  public final ProgressBar loading;

  @NonNull
  public final ImageButton playImg;

  @NonNull
  public final LinearLayout playbackOperationLayout;

  @Nullable
  public final TextView playbackPickDateTv;

  @NonNull
  public final TextView playbackPlayerStatusFailTipsTv;

  @NonNull
  public final TextView playbackPlayerStatusLoadingTv;

  @NonNull
  public final LinearLayout playbackPlayerStatusRetryLayout;

  @NonNull
  public final LinearLayout playbackRecord;

  @NonNull
  public final ImageView playbackSetVolumeBtn;

  @NonNull
  public final LinearLayout playbackSnapshot;

  @NonNull
  public final LinearLayout playbackSpeedBtn;

  @NonNull
  public final TextView playbackSpeedText;

  @NonNull
  public final TitleBar playbackTitleBar;

  @NonNull
  public final ImageView playbackToggleBtn;

  @NonNull
  public final FrameLayout playbackVideoLayout;

  @NonNull
  public final FrameLayout playbackVideoViewHolder;

  @NonNull
  public final LinearLayout progressLl;

  @NonNull
  public final SeekBar progressSeekbar;

  @NonNull
  public final ImageView recordImg;

  @NonNull
  public final TextView recordTimeIv;

  @Nullable
  public final LinearLayout seleteDateLl;

  @NonNull
  public final RelativeLayout vodLoading;

  @NonNull
  public final ProgressBar vodLoadingProgress;

  private ActivityPlaybackBinding(@NonNull ConstraintLayout rootView, @NonNull TextView beginTimeTv,
      @Nullable LinearLayout empty, @NonNull TextView endTimeTv, @Nullable ImageView fullScreen,
      @NonNull ImageView hd, @Nullable RecyclerView list, @Nullable ProgressBar loading,
      @NonNull ImageButton playImg, @NonNull LinearLayout playbackOperationLayout,
      @Nullable TextView playbackPickDateTv, @NonNull TextView playbackPlayerStatusFailTipsTv,
      @NonNull TextView playbackPlayerStatusLoadingTv,
      @NonNull LinearLayout playbackPlayerStatusRetryLayout, @NonNull LinearLayout playbackRecord,
      @NonNull ImageView playbackSetVolumeBtn, @NonNull LinearLayout playbackSnapshot,
      @NonNull LinearLayout playbackSpeedBtn, @NonNull TextView playbackSpeedText,
      @NonNull TitleBar playbackTitleBar, @NonNull ImageView playbackToggleBtn,
      @NonNull FrameLayout playbackVideoLayout, @NonNull FrameLayout playbackVideoViewHolder,
      @NonNull LinearLayout progressLl, @NonNull SeekBar progressSeekbar,
      @NonNull ImageView recordImg, @NonNull TextView recordTimeIv,
      @Nullable LinearLayout seleteDateLl, @NonNull RelativeLayout vodLoading,
      @NonNull ProgressBar vodLoadingProgress) {
    this.rootView = rootView;
    this.beginTimeTv = beginTimeTv;
    this.empty = empty;
    this.endTimeTv = endTimeTv;
    this.fullScreen = fullScreen;
    this.hd = hd;
    this.list = list;
    this.loading = loading;
    this.playImg = playImg;
    this.playbackOperationLayout = playbackOperationLayout;
    this.playbackPickDateTv = playbackPickDateTv;
    this.playbackPlayerStatusFailTipsTv = playbackPlayerStatusFailTipsTv;
    this.playbackPlayerStatusLoadingTv = playbackPlayerStatusLoadingTv;
    this.playbackPlayerStatusRetryLayout = playbackPlayerStatusRetryLayout;
    this.playbackRecord = playbackRecord;
    this.playbackSetVolumeBtn = playbackSetVolumeBtn;
    this.playbackSnapshot = playbackSnapshot;
    this.playbackSpeedBtn = playbackSpeedBtn;
    this.playbackSpeedText = playbackSpeedText;
    this.playbackTitleBar = playbackTitleBar;
    this.playbackToggleBtn = playbackToggleBtn;
    this.playbackVideoLayout = playbackVideoLayout;
    this.playbackVideoViewHolder = playbackVideoViewHolder;
    this.progressLl = progressLl;
    this.progressSeekbar = progressSeekbar;
    this.recordImg = recordImg;
    this.recordTimeIv = recordTimeIv;
    this.seleteDateLl = seleteDateLl;
    this.vodLoading = vodLoading;
    this.vodLoadingProgress = vodLoadingProgress;
  }

  /**
   * Fulfils ViewBinding by returning the ConstraintLayout passed to the constructor, the view
   * whose subtree every other field was looked up in.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: no LayoutParams are built from the root's layout_ attributes, and the
   * view is left detached, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, the addView call below throws NullPointerException.
   */
  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build LayoutParams for the root. attachToRoot stays
    // false because with true the inflater would return parent instead of the layout's own root,
    // and bind needs that root.
    View root = inflater.inflate(R.layout.activity_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Wraps a tree already inflated from activity_playback. Lookups run in alphabetical field order
   * and stop at the first missing required view. Nothing is stored on failure, so a caller
   * catching the exception gets no partial binding.
   */
  @NonNull
  public static ActivityPlaybackBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing;
    // optional views may be null.
    int id;
    // id is reassigned before every lookup, optional ones included, so at a break it holds exactly
    // the failing id. For example, if hd is absent, id is R.id.hd when the block is left, even
    // though full_screen was looked up just before and may also be null.
    missingId: {
      id = R.id.begin_time_tv;
      TextView beginTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (beginTimeTv == null) {
        break missingId;
      }

      // No null check here: a missing empty view is allowed and null flows into the constructor.
      // Each optional lookup below follows the same pattern.
      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);

      id = R.id.end_time_tv;
      TextView endTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTv == null) {
        break missingId;
      }

      id = R.id.full_screen;
      ImageView fullScreen = ViewBindings.findChildViewById(rootView, id);

      id = R.id.hd;
      ImageView hd = ViewBindings.findChildViewById(rootView, id);
      if (hd == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.playback_pick_date_tv;
      TextView playbackPickDateTv = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.playback_record;
      LinearLayout playbackRecord = ViewBindings.findChildViewById(rootView, id);
      if (playbackRecord == null) {
        break missingId;
      }

      id = R.id.playback_setVolume_btn;
      ImageView playbackSetVolumeBtn = ViewBindings.findChildViewById(rootView, id);
      if (playbackSetVolumeBtn == null) {
        break missingId;
      }

      id = R.id.playback_snapshot;
      LinearLayout playbackSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (playbackSnapshot == null) {
        break missingId;
      }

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

      id = R.id.playback_title_bar;
      TitleBar playbackTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (playbackTitleBar == null) {
        break missingId;
      }

      id = R.id.playback_toggle_btn;
      ImageView playbackToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (playbackToggleBtn == null) {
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

      id = R.id.progress_ll;
      LinearLayout progressLl = ViewBindings.findChildViewById(rootView, id);
      if (progressLl == null) {
        break missingId;
      }

      id = R.id.progress_seekbar;
      SeekBar progressSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekbar == null) {
        break missingId;
      }

      id = R.id.record_img;
      ImageView recordImg = ViewBindings.findChildViewById(rootView, id);
      if (recordImg == null) {
        break missingId;
      }

      id = R.id.record_time_iv;
      TextView recordTimeIv = ViewBindings.findChildViewById(rootView, id);
      if (recordTimeIv == null) {
        break missingId;
      }

      id = R.id.selete_date_ll;
      LinearLayout seleteDateLl = ViewBindings.findChildViewById(rootView, id);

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

      // Reached only when every required lookup returned non-null. The cast throws
      // ClassCastException if rootView is not a ConstraintLayout, and it runs after all lookups
      // rather than first.
      return new ActivityPlaybackBinding((ConstraintLayout) rootView, beginTimeTv, empty, endTimeTv,
          fullScreen, hd, list, loading, playImg, playbackOperationLayout, playbackPickDateTv,
          playbackPlayerStatusFailTipsTv, playbackPlayerStatusLoadingTv,
          playbackPlayerStatusRetryLayout, playbackRecord, playbackSetVolumeBtn, playbackSnapshot,
          playbackSpeedBtn, playbackSpeedText, playbackTitleBar, playbackToggleBtn,
          playbackVideoLayout, playbackVideoViewHolder, progressLl, progressSeekbar, recordImg,
          recordTimeIv, seleteDateLl, vodLoading, vodLoadingProgress);
    }
    // Turns the numeric id into its resource name in the package:id/entry form; a missing
    // progress_seekbar, for example, gives a message ending in id/progress_seekbar. Throwing here,
    // instead of returning null, keeps the @NonNull promise on bind's result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
