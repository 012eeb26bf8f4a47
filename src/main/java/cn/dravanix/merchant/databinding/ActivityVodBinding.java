/*
 * Binds the views of the activity_vod layout to typed fields, so callers reach them without
 * repeated id lookups. A host either calls an inflate method, which inflates R.layout.activity_vod
 * and passes the result to bind, or calls bind on a view it inflated itself. bind looks up each
 * child by id and throws a NullPointerException naming the first required id it cannot find;
 * otherwise it hands every view to the private constructor. Six views may be absent and are left
 * null, and all others are non-null once a binding exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

import com.jaltatia.smbcloudbizcommon.TitleBar;

/**
 * Holds one final reference per looked-up view, so a binding's views stay fixed for its lifetime
 * and a new layout needs a new bind call.
 */
public final class ActivityVodBinding implements ViewBinding {
    /**
     * Top view of the bound layout, exposed through getRoot; bind casts whatever view it receives
     * to this type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Every field marked NonNull is guaranteed set, because bind throws before construction when
     * its id is missing.
     */
    @NonNull
    public final TextView beginTimeTv;

    @NonNull
    public final ImageView coverImage;

    /**
     * Null when the bound layout has no view with the empty id; bind neither checks nor fails on
     * it.
     */
    @Nullable
    public final LinearLayout empty;

    @NonNull
    public final TextView endTimeTv;

    /**
     * Null when the layout lacks full_screen, so callers must test it before use.
     */
    @Nullable
    public final ImageView fullScreen;

    @NonNull
    public final ImageView hd;

    /**
     * Null when the layout lacks the list id; bind does not abort for it.
     */
    @Nullable
    public final RecyclerView list;

    /**
     * Null when the layout lacks the loading id, unlike vodLoadingProgress, which is required.
     */
    @Nullable
    public final ProgressBar loading;

    @NonNull
    public final ImageButton playImg;

    @NonNull
    public final LinearLayout playbackOperationLayout;

    /**
     * Null when the layout lacks playback_pick_date_tv.
     */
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
    public final SurfaceView previewVideoViewHolder;

    @NonNull
    public final LinearLayout progressLl;

    @NonNull
    public final SeekBar progressSeekbar;

    @NonNull
    public final ImageView recordImg;

    @NonNull
    public final TextView recordTimeIv;

    /**
     * Null when the layout lacks selete_date_ll, the last of the six optional views.
     */
    @Nullable
    public final LinearLayout seleteDateLl;

    @NonNull
    public final RelativeLayout vgPlayWindow;

    @NonNull
    public final RelativeLayout vodLoading;

    @NonNull
    public final ProgressBar vodLoadingProgress;

    /**
     * Only bind calls this, after every required lookup succeeded, and it stores each argument
     * unchanged in the field of the same name.
     */
    private ActivityVodBinding(@NonNull ConstraintLayout rootView, @NonNull TextView beginTimeTv,
            @NonNull ImageView coverImage, @Nullable LinearLayout empty, @NonNull TextView endTimeTv,
            @Nullable ImageView fullScreen, @NonNull ImageView hd, @Nullable RecyclerView list,
            @Nullable ProgressBar loading, @NonNull ImageButton playImg,
            @NonNull LinearLayout playbackOperationLayout, @Nullable TextView playbackPickDateTv,
            @NonNull TextView playbackPlayerStatusFailTipsTv,
            @NonNull TextView playbackPlayerStatusLoadingTv,
            @NonNull LinearLayout playbackPlayerStatusRetryLayout,
            @NonNull LinearLayout playbackRecord, @NonNull ImageView playbackSetVolumeBtn,
            @NonNull LinearLayout playbackSnapshot, @NonNull LinearLayout playbackSpeedBtn,
            @NonNull TextView playbackSpeedText, @NonNull TitleBar playbackTitleBar,
            @NonNull ImageView playbackToggleBtn, @NonNull FrameLayout playbackVideoLayout,
            @NonNull SurfaceView previewVideoViewHolder, @NonNull LinearLayout progressLl,
            @NonNull SeekBar progressSeekbar, @NonNull ImageView recordImg,
            @NonNull TextView recordTimeIv, @Nullable LinearLayout seleteDateLl,
            @NonNull RelativeLayout vgPlayWindow, @NonNull RelativeLayout vodLoading,
            @NonNull ProgressBar vodLoadingProgress) {
        this.rootView = rootView;
        this.beginTimeTv = beginTimeTv;
        this.coverImage = coverImage;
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

    /**
     * Satisfies ViewBinding by returning the view that bind received, typed as ConstraintLayout
     * rather than plain View.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVodBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so nothing is attached and the layout's root is not given
        // layout params from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVodBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here because LayoutInflater returns the parent, not the
        // inflated view, when it attaches, and bind needs the layout's own root.
        View root = inflater.inflate(R.layout.activity_vod, parent, false);
        // When attachToParent is true the caller must supply a non-null parent, since addView is
        // invoked on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any exception from bind for a missing required view propagates to the caller of inflate.
        return bind(root);
    }

    /**
     * Builds a binding from an already inflated view by looking up each id beneath rootView in
     * field order, failing fast on the first required view that is missing.
     */
    @NonNull
    public static ActivityVodBinding bind(@NonNull View rootView) {
        // Views absent from some layout variants are looked up without a null check.
        int id;
        // A break out of this labeled block skips the return below and lands on the throw, with id
        // still holding the lookup that failed.
        missingId: {
            // id is assigned before each required lookup so the error path can report it; for
            // example, if coverImage is found but end_time_tv is not, id equals R.id.end_time_tv
            // at the break.
            id = R.id.begin_time_tv;
            TextView beginTimeTv = ViewBindings.findChildViewById(rootView, id);
            if (beginTimeTv == null) {
                break missingId;
            }

            id = R.id.coverImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            // Optional lookups pass the id inline and leave id untouched, so a null result here is
            // stored as is and never changes which id an error reports.
            LinearLayout empty = ViewBindings.findChildViewById(rootView, R.id.empty);

            id = R.id.end_time_tv;
            TextView endTimeTv = ViewBindings.findChildViewById(rootView, id);
            if (endTimeTv == null) {
                break missingId;
            }

            // If full_screen is missing, fullScreen is simply null and the checks continue with
            // hd.
            ImageView fullScreen = ViewBindings.findChildViewById(rootView, R.id.full_screen);

            // Required checks stop at the first null, so when several required views are missing
            // only the earliest in this order is named.
            id = R.id.hd;
            ImageView hd = ViewBindings.findChildViewById(rootView, id);
            if (hd == null) {
                break missingId;
            }

            RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.list);

            ProgressBar loading = ViewBindings.findChildViewById(rootView, R.id.loading);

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

            // Stored as null when absent, like the other optional lookups.
            TextView playbackPickDateTv = ViewBindings.findChildViewById(rootView, R.id.playback_pick_date_tv);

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

            // TitleBar is a custom view type, so the id must be on a view of that class for the
            // assignment to succeed.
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

            // The SurfaceView is required, so a layout variant without it can never produce a
            // binding.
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

            // Last optional lookup; a null here goes straight into the constructor.
            LinearLayout seleteDateLl = ViewBindings.findChildViewById(rootView, R.id.selete_date_ll);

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

            // Last required check; reaching the return below means all required lookups returned
            // views.
            id = R.id.vod_loading_progress;
            ProgressBar vodLoadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (vodLoadingProgress == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the bound view is not a ConstraintLayout, even
            // when every child lookup succeeded.
            return new ActivityVodBinding((ConstraintLayout) rootView, beginTimeTv, coverImage, empty,
                    endTimeTv, fullScreen, hd, list, loading, playImg, playbackOperationLayout,
                    playbackPickDateTv, playbackPlayerStatusFailTipsTv, playbackPlayerStatusLoadingTv,
                    playbackPlayerStatusRetryLayout, playbackRecord, playbackSetVolumeBtn,
                    playbackSnapshot, playbackSpeedBtn, playbackSpeedText, playbackTitleBar,
                    playbackToggleBtn, playbackVideoLayout, previewVideoViewHolder, progressLl,
                    progressSeekbar, recordImg, recordTimeIv, seleteDateLl, vgPlayWindow, vodLoading,
                    vodLoadingProgress);
        }
        // Yields the full resource name, for example "cn.dravanix.merchant:id/hd" when the hd
        // lookup failed, so the message names the view rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is the type thrown here, so callers see a missing layout view as
        // that exception type, not as a resource error.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
