/*
 * Holds typed references to the views of the activity_vod_mix layout, so callers reach them
 * without repeated lookups. Both inflate methods inflate that layout and pass its root to bind.
 * bind finds each child by id, stops at the first required view that is absent and reports it by
 * resource name, and otherwise hands every view to the private constructor. Nine fields are marked
 * nullable and may be null after binding; the other 26 views are guaranteed present, so only the
 * nullable ones need a check before use.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

import com.jaltatia.smbcloudbizcommon.TitleBar;

/**
 * Instances come only from bind, since the constructor is private. Every field is final, so a
 * binding keeps the views found at bind time and does not follow later changes to the view tree.
 */
public final class ActivityVodMixBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind casts the view it was given to ConstraintLayout only after all
   * child lookups, so a root of another class fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView beginTimeTv;

  @NonNull
  public final ImageView coverImage;

  /**
   * May be null, because bind stores the lookup result for device_list_view without checking it;
   * this and the other nullable fields must be tested before use.
   */
  @Nullable
  public final RecyclerView deviceListView;

  @Nullable
  public final LinearLayout empty;

  @NonNull
  public final TextView endTimeTv;

  @Nullable
  public final ImageView fullScreen;

  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ImageView hd;

  @Nullable
  public final RecyclerView list;

  @Nullable
  public final ProgressBar loading;

  @Nullable
  public final ImageView peifuBtn;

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
  public final SurfaceView previewVideoViewHolder;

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
  public final RelativeLayout vgPlayWindow;

  @NonNull
  public final RelativeLayout vodLoading;

  @NonNull
  public final ProgressBar vodLoadingProgress;

  /**
   * Only stores the references. Every presence check has already run in bind, so the NonNull
   * parameters are known to be non-null when this runs.
   */
  private ActivityVodMixBinding(@NonNull ConstraintLayout rootView, @NonNull TextView beginTimeTv,
      @NonNull ImageView coverImage, @Nullable RecyclerView deviceListView,
      @Nullable LinearLayout empty, @NonNull TextView endTimeTv, @Nullable ImageView fullScreen,
      @Nullable Guideline guideline, @NonNull ImageView hd, @Nullable RecyclerView list,
      @Nullable ProgressBar loading, @Nullable ImageView peifuBtn, @NonNull ImageButton playImg,
      @NonNull LinearLayout playbackOperationLayout, @Nullable TextView playbackPickDateTv,
      @NonNull TextView playbackPlayerStatusFailTipsTv,
      @NonNull TextView playbackPlayerStatusLoadingTv,
      @NonNull LinearLayout playbackPlayerStatusRetryLayout, @NonNull LinearLayout playbackRecord,
      @NonNull ImageView playbackSetVolumeBtn, @NonNull LinearLayout playbackSnapshot,
      @NonNull LinearLayout playbackSpeedBtn, @NonNull TextView playbackSpeedText,
      @NonNull TitleBar playbackTitleBar, @NonNull ImageView playbackToggleBtn,
      @NonNull FrameLayout playbackVideoLayout, @NonNull FrameLayout playbackVideoViewHolder,
      @NonNull SurfaceView previewVideoViewHolder, @NonNull LinearLayout progressLl,
      @NonNull SeekBar progressSeekbar, @NonNull ImageView recordImg,
      @NonNull TextView recordTimeIv, @Nullable LinearLayout seleteDateLl,
      @NonNull RelativeLayout vgPlayWindow, @NonNull RelativeLayout vodLoading,
      @NonNull ProgressBar vodLoadingProgress) {
    this.rootView = rootView;
    this.beginTimeTv = beginTimeTv;
    this.coverImage = coverImage;
    this.deviceListView = deviceListView;
    this.empty = empty;
    this.endTimeTv = endTimeTv;
    this.fullScreen = fullScreen;
    this.guideline = guideline;
    this.hd = hd;
    this.list = list;
    this.loading = loading;
    this.peifuBtn = peifuBtn;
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
    this.previewVideoViewHolder = previewVideoViewHolder;
    this.progressLl = progressLl;
    this.progressSeekbar = progressSeekbar;
    this.recordImg = recordImg;
    this.recordTimeIv = recordTimeIv;
    this.seleteDateLl = seleteDateLl;
    this.vgPlayWindow = vgPlayWindow;
    this.vodLoading = vodLoading;
    this.vodLoadingProgress = vodLoadingProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and false, so the root gets no layout
   * params from a container and is not attached anywhere.
   */
  @NonNull
  public static ActivityVodMixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation, and attaching is done afterwards with
   * addView. When attachToParent is true, parent must not be null, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static ActivityVodMixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, because LayoutInflater.inflate with true returns the
    // parent instead of the layout root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_vod_mix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks views up one at a time in a fixed order, and id is set before each lookup. On a break
   * out of the labeled block, id therefore names the first required view that was not found, and
   * no later view is looked up. For example, if begin_time_tv is found but coverImage is not, id
   * stays equal to R.id.coverImage and the exception names that resource.
   */
  @NonNull
  public static ActivityVodMixBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.begin_time_tv;
      // findChildViewById searches the descendants of rootView but not rootView itself. Assigning
      // its generic result to a typed local casts it, so a view with the right id but another
      // class throws ClassCastException rather than breaking.
      TextView beginTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (beginTimeTv == null) {
        break missingId;
      }

      id = R.id.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // No null check here: this is one of the nine optional views, and a null result goes
      // straight to the constructor.
      id = R.id.device_list_view;
      RecyclerView deviceListView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);

      id = R.id.end_time_tv;
      TextView endTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTv == null) {
        break missingId;
      }

      id = R.id.full_screen;
      ImageView fullScreen = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.hd;
      ImageView hd = ViewBindings.findChildViewById(rootView, id);
      if (hd == null) {
        break missingId;
      }

      // list and loading are optional in the same way, so both may reach the constructor as null.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);

      id = R.id.peifu_btn;
      ImageView peifuBtn = ViewBindings.findChildViewById(rootView, id);

      // playImg is the first required view after the optional run starting at full_screen. Only hd
      // in that stretch was checked.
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

      id = R.id.preview_video_viewHolder;
      SurfaceView previewVideoViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (previewVideoViewHolder == null) {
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

      // selete_date_ll is the last of the nine unchecked lookups; vg_play_window after it is
      // required again.
      id = R.id.selete_date_ll;
      LinearLayout seleteDateLl = ViewBindings.findChildViewById(rootView, id);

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

      // Reached only when all 26 required lookups succeeded. The root cast happens here, after the
      // lookups, so a missing child is reported before a wrong root type.
      return new ActivityVodMixBinding((ConstraintLayout) rootView, beginTimeTv, coverImage,
          deviceListView, empty, endTimeTv, fullScreen, guideline, hd, list, loading, peifuBtn,
          playImg, playbackOperationLayout, playbackPickDateTv, playbackPlayerStatusFailTipsTv,
          playbackPlayerStatusLoadingTv, playbackPlayerStatusRetryLayout, playbackRecord,
          playbackSetVolumeBtn, playbackSnapshot, playbackSpeedBtn, playbackSpeedText,
          playbackTitleBar, playbackToggleBtn, playbackVideoLayout, playbackVideoViewHolder,
          previewVideoViewHolder, progressLl, progressSeekbar, recordImg, recordTimeIv, seleteDateLl,
          vgPlayWindow, vodLoading, vodLoadingProgress);
    }
    // Runs only after a break. getResourceName turns the saved numeric id into its
    // package:type/entry name, so the message shows a readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind either returns a fully checked binding or throws, and it never returns null or a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
