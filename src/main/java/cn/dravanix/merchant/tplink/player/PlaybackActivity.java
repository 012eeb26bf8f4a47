/*
 * Plays back one device's recordings for a chosen day. onCreate reads the device bean, builds the
 * views, initializes VMSPlayerManager and asks for play info, meaning a stream URL and a module
 * spec. The day's recording list is then fetched in pages of 99 and gathered in vodDataList
 * through a LiveData observer. Once a short page arrives, the observer sets beginTime and endTime
 * from the first and last items, fills the list and starts playback over that range. Player status
 * callbacks switch between loading, video and retry views and enable the controls. The seek bar,
 * list taps, the date picker and the retry layout all work on that shared range and list state.
 */
package cn.dravanix.merchant.tplink.player;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dravanix.merchant.R;
import cn.dravanix.merchant.util.TrafficStatsRunnable;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.jaltatia.render.common.DisplayMode;
import com.jaltatia.render.common.ScaleMode;
import com.jaltatia.smbcloudbizcommon.TPScreenUtil;
import com.jaltatia.smbcloudbizcommon.TPUtils;
import com.jaltatia.smbcloudbizcommon.TitleBar;
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity;
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKConstants;
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext;
import com.jaltatia.smbdeveplatsdk.bean.DeviceVideoInfo;
import com.jaltatia.smbdeveplatsdk.bean.PlaybackInfo;
import com.jaltatia.smbdeveplatsdk.bean.PlayerAllStatus;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceCapabilityBean;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKModuleSpec;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKPlaybackScaleCapability;
import com.jaltatia.smbdeveplatsdk.constant.Resolution;
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager;
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKCommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public class PlaybackActivity extends CommonBaseActivity {

    private static String TAG = "PlaybackActivity";
    private static final long SECONDS_IN_HOUR = 3600L;
    private static final long SECONDS_IN_MINUTE = 60L;
    private static final long MS_ONE_SECOND = 1000L;
    /**
     * Not read anywhere in the code shown; paging starts from page instead.
     */
    private final int DEFAULT_START_IDX = 0;
    /**
     * Doubles as the page size and as the "full page" threshold: cloudReqGetPlaybackList requests
     * this many items per page, and searchVideoObserver fetches another page when a result holds
     * at least this many.
     */
    private final int DEFAULT_END_IDX = 99;
    private int page = 1;  //主动打开回放页面，默认拉取第一页
    private int parentPosition = 0;//记录parent的position
    private int subPosition = 0;//记录patent下面的subInfo的position

    /**
     * Built while the activity is constructed, with a lifecycle scope tied to this activity.
     * onCreate calls init on it, onPause stops it and onDestroy releases it.
     */
    private final VMSPlayerManager playerManager = new VMSPlayerManager(SMBCloudSDKContext.INSTANCE.getLifecycleScope(this));
    // 设备信息
    private SMBCloudSDKDeviceBean deviceBean = new SMBCloudSDKDeviceBean();
    /**
     * Starts empty, gets its module spec from the play-info response, and on a successful
     * capability request is replaced by the returned bean. The video-view callbacks,
     * updateStatusView and onGetDeviceInfo read whichever object is current at the time.
     */
    private SMBCloudSDKDeviceCapabilityBean deviceCapability = new SMBCloudSDKDeviceCapabilityBean();
    /**
     * Stays empty until play info succeeds. onResume restarts playback only when it is non-empty,
     * and restartPlayback uses the empty value to choose a full play-info request over a list
     * reload.
     */
    private String streamUrl = "";
    /**
     * Holds the most recent page returned by the list search. startPlayback takes its user id from
     * here, so it reflects the last page fetched, not the first.
     */
    private PlaybackInfo playbackInfo = new PlaybackInfo();
    private DeviceVideoInfo deviceVideoInfo = new DeviceVideoInfo();

    // 当前页面信息.
    private boolean isLand;
    /**
     * Together with speedDenominator this forms the current speed as a fraction, starting at 1/1.
     * changeSpeed cycles it through scaleCapabilityList, and startPlayback passes it when a new
     * session opens.
     */
    private int speedNumerator = 1;
    private int speedDenominator = 1;
    /**
     * Filled in onGetDeviceInfo from the device capability. changeSpeed cycles through it in list
     * order.
     */
    private final ArrayList<SMBCloudSDKPlaybackScaleCapability> scaleCapabilityList = new ArrayList<>();
    /**
     * Filled in onGetDeviceInfo from the top-mounted modes followed by the wall-mounted modes.
     * changeDisplayMode steps backward through this combined order.
     */
    private final ArrayList<DisplayMode> supportDisplayModeList = new ArrayList<>();

    //region Public方法.
    public static void startPlaybackActivity(Activity activity, SMBCloudSDKDeviceBean deviceBean, int isLand) {
        // isLand travels as an int. onCreate treats only 1 as a request to open in landscape; any
        // other value opens in the default orientation.
        Intent intent = new Intent(activity, PlaybackActivity.class);
        intent.putExtra(PreviewActivityKt.EXTRA_DEVICE_BEAN, deviceBean);
        intent.putExtra(PreviewActivityKt.FULL_SCREEN, isLand);
        activity.startActivity(intent);
    }

    //endregion
    private long beginTime;
    /**
     * Together with beginTime, this is the playback range in milliseconds. Both stay 0 until the
     * last page of the day's list arrives, when they are set to the start of the first item and
     * the end of the last item. The seek bar mapping, onPlayTimeUpdate and startPlayback all read
     * them.
     */
    private long endTime;

    /**
     * One shared calendar holds the selected day. The date picker writes the year, month and day
     * into it, and getCurrentDateStamp truncates it to midnight before each list request, so both
     * change the same object.
     */
    private final Calendar calendar = TPUtils.getCalendarInGMT8();
    /**
     * Started in initData and stopped in onDestroy. Its callback writes each speed reading into
     * vodSpeed.
     */
    private TrafficStatsRunnable trafficStatsRunnable = new TrafficStatsRunnable(false, android.os.Process.myUid());

    /**
     * The list item currently marked as playing. startPlay clears the flag on this item before
     * marking the next one, so only one row shows as playing.
     */
    private VodDataSub mCurrentVodDataSub = null;
    private VodItemAdapter vodItemAdapter = new VodItemAdapter();
    private List<VodData> vodDataList = new ArrayList<>();
    /**
     * Posts to the main thread, so removeOperationRunnable can touch views directly.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Hides the operation bar. It is scheduled five seconds after each playing-status callback,
     * and any touch-down in dispatchTouchEvent shows the bar again.
     */
    private Runnable removeOperationRunnable = new Runnable() {
        @Override
        public void run() {
            playbackOperationLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Bridges the SDK list callback to searchVideoObserver. LiveData keeps only the latest value
     * and delivers it when the activity is at least started, so a result that arrives while the
     * activity is stopped is handled on return.
     */
    private final MutableLiveData<Pair<Integer, PlaybackInfo>> searchVideoLiveData = new MutableLiveData<>();
    /**
     * Runs only through searchVideoLiveData, so results come back while this activity is at least
     * started. A full page of 99 videos is added to vodDataList and the next page is
     * requested. Range, list and playback are set only once a page with fewer than 99 arrives.
     */
    private final Observer<Pair<Integer, PlaybackInfo>> searchVideoObserver = pair -> {
        Log.d(TAG, "TpPlayerView cloudReqGetPlaybackList result=" + TPUtils.toJson(pair));
        if (SMBCloudSDKContext.INSTANCE.isRequestSuccess(pair.getFirst())) {
            playbackInfo = pair.getSecond();
            int limit = DEFAULT_END_IDX;
            // With exactly 99 results the page counts as full, and page 2 is requested. If page 2
            // then returns 0 items, vodDataList is no longer empty, so the else branch below still
            // finalizes the 99 items gathered so far.
            if (playbackInfo.getVideos().size() >= limit) {  //当前页面数据满一页，继续加载下一页数据
                Log.d(TAG, "TpPlayerView searchVideoObserver 存在更多事件，加载第二页");
                vodDataList.addAll(vodItemAdapter.getVodData(playbackInfo.getVideos()));
                loadMore();
            } else if (vodDataList.isEmpty() && playbackInfo.getVideos().size() <= 0) {  //当前页无数据
                Log.d(TAG, "TpPlayerView searchVideoObserver 无录像");
                // Flags that the search failed before any playback began. The status handler then
                // shows the search-specific finish message, and setRetryClickListener binds the
                // retry layout to restartPlayback, which searches again, rather than to
                // startPlayback.
                playerManager.setSearchingVideoBeforePlay(true);
                playerManager.getPlayerStatus4SearchVideo().setChannelStatus(4);
                playerManager.getPlayerStatus4SearchVideo().setChannelFinishCode(pair.getFirst());
            } else {
                vodDataList.addAll(vodItemAdapter.getVodData(playbackInfo.getVideos()));
                Log.d(TAG, "TpPlayerView searchVideoObserver 加载最后一页 = " + vodDataList.size());
                updateRecordView();
                // The range runs from the first sub-item of the first group to the last sub-item
                // of the last group, so it spans every recording in the list, gaps included.
                beginTime = vodDataList.get(0).getSubItems().get(0).getStart();
                List<VodDataSub> vodDataSubList = vodDataList.get(vodDataList.size() - 1).getSubItems();
                endTime = vodDataSubList.get(vodDataSubList.size() - 1).getEnd();
                this.beginTimeView.setText(TimeUtils.millis2String(beginTime, "HH:mm:ss"));
                this.endTimeView.setText(TimeUtils.millis2String(endTime, "HH:mm:ss"));
                this.progressSeekbar.setEnabled(true);
                startPlayback();
            }
        }
        // Called on failure as well as success, so the status views refresh after every search
        // result, including a failed request.
        if (playerManager.getPlayStatusCallback() != null) {
            playerManager.getPlayStatusCallback().onStatusChange(playerManager.getPlayerStatus());
        }
    };

    //region 生命周期.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        Log.d(TAG, "TpPlayerView initView");
        if (getIntent() != null) {
            // A missing extra keeps the empty bean created when the field was initialized, so
            // later calls on deviceBean still have an object to work with.
            SMBCloudSDKDeviceBean deviceBean = getIntent().getParcelableExtra(PreviewActivityKt.EXTRA_DEVICE_BEAN);
            if (deviceBean != null) {
                this.deviceBean = deviceBean;
            }
        }
        Log.d("deviceBean-->", GsonUtils.toJson(deviceBean));
        // Only the value 1 locks the start orientation to landscape and sets isLand. onBackPressed
        // uses isLand to decide whether back leaves the activity or first rotates to portrait.
        if (getIntent().getIntExtra(PreviewActivityKt.FULL_SCREEN, 0) == 1) {
            isLand = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // initView must run first, because initData calls updateStatusView and installs the
        // traffic callback, and both write into the views found here.
        initView();
        initData();
        initCallback();
    }

    @Override
    public boolean isFitSystemWindows() {
        return false;
    }

    @Override
    public boolean needDarkFont() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three checks are needed: the player must be initialized, a stream URL must be known,
        // and the previous search must not have failed. Otherwise playback restarts only through
        // the retry layout.
        if (playerManager.isInitSuccess() && !streamUrl.isEmpty() && !playerManager.isSearchingVideoBeforePlay()) {
            // 如果播放器已经初始化过了，并且有URL，之前不是搜索错误也不是回放异常，那么重新启动播放
            // 如果一打开就是搜索错误/回放异常，重新点击按钮请求播放
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped on every pause, so onResume has to start a fresh session rather than
        // resume the old one. Any running recording is stopped here too.
        playerManager.stop();
        if (playerManager.isRecording()) {
            playerManager.stopRecord();  //停止录像
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " onDestroy()");
        playerManager.release();
        trafficStatsRunnable.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout gives new view objects, so initView runs again and reassigns
        // every view field. The video view is attached to the new holder, and the current status
        // is replayed so the new buttons and loading views match the player.
        setContentView(R.layout.activity_playback);
        initView();
        playerManager.addVideoViewSafely(videoViewHolder);
        if (playerManager.getPlayStatusCallback() != null) {
            PlayerAllStatus playerAllStatus = playerManager.getPlayerStatus();
            playerManager.getPlayStatusCallback().onStatusChange(playerAllStatus);
        }
    }

    private void initData() {
        updateStatusView(playerManager.getPlayerStatus());
        // 定时更新流量统计信息
        trafficStatsRunnable.setCallback((speed) -> vodSpeed.setText(speed));
        // The callback reads the vodSpeed field each time it runs, so after a configuration change
        // it writes into the newly found view, not the old one.
        trafficStatsRunnable.reset();
        trafficStatsRunnable.start();
        // init runs before reqGetPlayInfo, so the play-info request is made on a freshly
        // initialized player.
        playerManager.init(deviceBean); //重新初始化，播放器之前可能有残存状态
        reqGetPlayInfo();
    }

    private void initCallback() {
        // 视频渲染的回调.
        playerManager.setVideoViewCallback(new VMSPlayerManager.VideoViewCallback() {

            @Override
            public void onVideoViewAdd() {
                // 只增加了videoView，还没开始播放.
                playerManager.addVideoViewSafely(videoViewHolder);
            }

            @Override
            public ScaleMode onGetScaleMode() {
                // Fish-eye devices, and any device in landscape, fill the holder. Other devices
                // keep their aspect ratio inside it.
                return deviceCapability.getModuleSpec().isSupportFishEye() || isLandscape() ? ScaleMode.Fill : ScaleMode.AspectFit;
            }

            @Override
            public Float onGetDisplayRatio() {
                // 0.5625 is 9/16, the height-to-width ratio of a 16:9 frame. Fish-eye devices use
                // a square 1.0 ratio.
                return deviceCapability.getModuleSpec().isSupportFishEye() ? 1.0f : 0.5625f;
            }

            @Override
            public int onGetVerticalOffset() {
                // Applies only in portrait for non-fish-eye devices: the offset is minus half the
                // status bar height, so a 48 px status bar gives -24. In every other case the
                // offset is 0.
                return !isLandscape() && !deviceCapability.getModuleSpec().isSupportFishEye() ? -1 * TPScreenUtil.getStatusBarHeight(getApplicationContext()) / 2 : 0;
            }

            @Override
            public boolean isHandleTouchEvent() {
                return true;
            }
        });

        // 播放的回调.
        playerManager.setPlayStatusCallback(new VMSPlayerManager.PlayStatusCallback() {
            @Override
            public void onStatusChange(PlayerAllStatus playerAllStatus) {
                Log.d(TAG, "TpPlayerView onStatusChange playerAllStatus=" + TPUtils.toJson(playerAllStatus));
                // Each status number picks a view state. Status 1 shows the loading view. Status 2
                // shows the video, enables seeking and schedules the operation bar to hide. Status
                // 3 only shows the video. Statuses 4 to 6 show the retry layout with a message.
                // Any other value changes only the button states below.
                switch (playerAllStatus.getChannelStatus()) {
                    case 1: {
                        playerShowLoading();
                        break;
                    }
                    case 2: {
                        playerDismissLoading(true, "");
                        // 5s后隐藏播放操作栏
                        delayHandler.removeCallbacks(removeOperationRunnable);
                        // Removing before posting keeps a single pending hide, so repeated
                        // status-2 callbacks restart the five-second countdown instead of stacking
                        // hides.
                        delayHandler.postDelayed(removeOperationRunnable, 5000L);
                        progressSeekbar.setEnabled(true);
                        break;
                    }
                    case 3: {
                        playerDismissLoading(true, "");
                        break;
                    }
                    case 4: {
                        playerDismissLoading(false, "无录像");
                        break;
                    }
                    case 5:
                    case 6: {
                        String playerMessage = "无录像";
                        // The message depends on the context. A failed search uses the search
                        // error text. An empty recording list keeps "无录像". Otherwise the finish
                        // reason reported by the player is shown.
                        if (playerManager.isSearchingVideoBeforePlay()) {
                            playerMessage = playerManager.getPlayerErrorCode2FinishInfo(playerAllStatus.getChannelFinishReason());
                        } else if (!vodDataList.isEmpty()) {
                            playerMessage = playerManager.getPlayerFinishMessage(playerAllStatus.getChannelFinishReason());
                        }
                        Log.d(TAG, "channelFinishReason=" + playerAllStatus.getChannelFinishReason() + " channelFinishCode=" + playerAllStatus.getChannelFinishCode() + " Message=" + playerMessage);
                        playerDismissLoading(false, playerMessage);
                        setRetryClickListener(!playerManager.isSearchingVideoBeforePlay()); // 如果之前不是选择文件错误，点击窗口重新开始播放
                        break;
                    }
                    default: {
                        break;
                    }
                }
                updateStatusView(playerAllStatus);
            }

            @Override
            public void onPlayTimeUpdate(long time) {
                Log.d(TAG, "TpPlayerView onPlayTimeUpdate progressTime=" + time);
                beginTimeView.setText(TimeUtils.millis2String(time, "HH:mm:ss"));
                // The position is mapped to 0–1000 in long arithmetic before conversion to double,
                // so the fraction is already dropped. For example, beginTime 0, endTime 3,600,000
                // and time 1,800,000 give 1,800,000,000 / 3,600,000 = 500.
                Double progress = (double) ((time - beginTime) * MS_ONE_SECOND / (endTime - beginTime));
                progressSeekbar.setProgress(progress.intValue());
            }

            @Override
            public void onVolumeChange(boolean open) {
                updateVolumeView(open);
            }

            @Override
            public void onGetDeviceInfo(int code) {
                // 更新支持的倍速列表.
                scaleCapabilityList.clear();
                // This copies from whichever capability object is current when the callback fires.
                // If the capability request has not yet replaced the object, the lists come from
                // the bean that only has a module spec.
                scaleCapabilityList.addAll(deviceCapability.getPlaybackScaleCapabilityList());
                updateStatusView(playerManager.getPlayerStatus());

                // 更新支持的全景模式.
                supportDisplayModeList.clear();
                // Top-mounted modes come before wall-mounted ones, and changeDisplayMode relies on
                // this combined order when it cycles.
                supportDisplayModeList.addAll(deviceCapability.getFishEyeCapability().getTransTopDisplayModes());
                supportDisplayModeList.addAll(deviceCapability.getFishEyeCapability().getTransWallDisplayModes());

            }

            @Override
            public void onQualityChange(int quality) {
            }
        });
    }

    //endregion

    //region 初始化View.
    private void initView() {
        // 布局中默认的TitleBar.
        TitleBar titleBar = findViewById(R.id.playback_title_bar);
        titleBar.updateBackgroundResource(com.jaltatia.smbcloudbizcommon.R.drawable.shape_title_bar_light);
        titleBar.updateDividerVisibility(View.GONE);
        titleBar.updateLeftImage(com.jaltatia.smbcloudbizcommon.R.drawable.tpfoundation_back_dark, v -> onBackPressed());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleBar.getLayoutParams();
        // The title bar is pushed below the status bar by its height, since the window does not
        // fit system windows.
        layoutParams.topMargin = TPScreenUtil.getStatusBarHeight(this);
        titleBar.setLayoutParams(layoutParams);
        titleBar.updateCenterText("回放", ContextCompat.getColor(this, R.color.white));
        titleBar.updateCenterSubText(deviceBean.getDeviceName() + "-" + deviceBean.getQrCode(), ContextCompat.getColor(this, R.color.white));

        // 初始化播放View.
        videoViewHolder = findViewById(R.id.playback_video_viewHolder);
        retryLayout = findViewById(R.id.playback_playerStatus_retry_layout);
        retryTipsTv = findViewById(R.id.playback_playerStatus_failTips_tv);
        // 播放流量统计.
        vodSpeed = findViewById(R.id.playback_playerStatus_loading_tv);

        vodLoading = findViewById(R.id.vod_loading);
        vodLoading.setVisibility(View.VISIBLE);

        // 播放操作UI.
        progressSeekbar = findViewById(R.id.progress_seekbar);
        progressSeekbar.setProgress(0);
        // The bar uses 1000 steps across the whole recording range, the same scale
        // onPlayTimeUpdate uses when it writes progress. It stays disabled until the range is
        // known.
        progressSeekbar.setMax(1000);
        progressSeekbar.setEnabled(false);

        progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // stepMillis is the number of milliseconds in one of the 1000 progress steps.
                // Example: a span of 3,600,000 ms gives 3600, so progress 500 seeks to beginTime +
                // 1,800,000. Integer division drops the remainder, so progress 1000 can land up to
                // 999 ms before endTime.
                long stepMillis = (endTime - beginTime) / MS_ONE_SECOND;
                // getProgress() is at most 1000, so the product stays within the range span and
                // the seek target never passes endTime.
                long seekTime = beginTime + (seekBar.getProgress() * stepMillis);
                playerManager.seekTime(seekTime);
            }
        });

        beginTimeView = findViewById(R.id.begin_time_tv);
        endTimeView = findViewById(R.id.end_time_tv);
        // Before the list has loaded, both times are 0, so these labels show the epoch formatted
        // in the default time zone.
        beginTimeView.setText(TimeUtils.millis2String(beginTime, "HH:mm:ss"));
        endTimeView.setText(TimeUtils.millis2String(endTime, "HH:mm:ss"));

        playbackOperationLayout = findViewById(R.id.playback_operation_layout);

        fullScreenBtn = findViewById(R.id.full_screen);
        if (null != fullScreenBtn) {
            fullScreenBtn.setOnClickListener(v -> {
                if (isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });
        }
        volumeBtn = findViewById(R.id.playback_setVolume_btn);
        recordImg = findViewById(R.id.record_img);
        recordTime = findViewById(R.id.record_time_iv);

        playPauseBtn = findViewById(R.id.playback_toggle_btn);
        speedBtn = findViewById(R.id.playback_speed_btn);
        snapshotBtn = findViewById(R.id.playback_snapshot);
        recordBtn = findViewById(R.id.playback_record);

        if (volumeBtn != null) {
            volumeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleVolume();
                }
            });
        }

        if (playPauseBtn != null) {
            playPauseBtn.setOnClickListener(v -> resumeOrPause());
        }

        if (speedBtn != null) {
            speedBtn.setOnClickListener(v -> changeSpeed());
        }

        if (snapshotBtn != null) {
            snapshotBtn.setOnClickListener(v -> snapshot());
        }

        if (recordBtn != null) {
            recordBtn.setOnClickListener(v -> record());
        }

        // The list, date selector and event-type toggles are looked up only in portrait. In
        // landscape these fields keep whatever they held before, which is why updateRecordView
        // returns early in landscape.
        if (!isLandscape()) {
            selectDateView = findViewById(R.id.selete_date_ll);
            list = findViewById(R.id.list);
            empty = findViewById(R.id.empty);
            loading = findViewById(R.id.loading);
            setupRecyclerView();

            if (selectDateView != null) {
                selectDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker();
                    }
                });
            }

            datePickTv = findViewById(R.id.playback_pick_date_tv);
            if (datePickTv != null) {
                // Shows the selected day from the shared calendar, so the date survives the re-run
                // of initView on rotation.
                datePickTv.setText(TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd"));
            }

            if (presetSnapshotBtn != null) {
                presetSnapshotBtn.setOnClickListener(v -> presetSnapshot());
            }

            if (fishEyeModeBtn != null) {
                fishEyeModeBtn.setOnClickListener(v -> changeDisplayMode());
            }
            initChangeEventTypeView();
        }
    }

    private void startPlay(VodDataSub item, int newParentPosition, int newSubPosition) {
        // startPlay moves playback within the session already running by seeking to the item's
        // start; it opens no new session.
        if (mCurrentVodDataSub != null) {
            mCurrentVodDataSub.setPlaying(false);
        }
        mCurrentVodDataSub = item;
        mCurrentVodDataSub.setPlaying(true);
        vodItemAdapter.notifyDataSetChanged();
        // The stored positions are what playNext advances from.
        parentPosition = newParentPosition;
        subPosition = newSubPosition;
        playerManager.seekTime(item.getStart());
    }

    private void setupRecyclerView() {
        // 设置RecyclerView为垂直列表
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(vodItemAdapter);
        vodItemAdapter.setItemClickListener(new VodItemAdapter.ClickItem() {
            @Override
            public void click(VodDataSub item, int position, int subPosition) {
                startPlay(item, position, subPosition);
            }
        });

        // The adapter outlives view re-creation, so this check stops each rotation from adding a
        // second footer.
        if (!vodItemAdapter.hasFooterLayout()) {
            View footerView = getLayoutInflater().inflate(R.layout.footer_view, list, false);
            vodItemAdapter.addFooterView(footerView);
        }
    }

    private void playNext() {
        int newSubPosition = subPosition + 1;
        int newParentPosition = parentPosition;
        // With groups of sizes [3, 2], position (0, 2) moves to (1, 0), and (1, 1) wraps to (0,
        // 0). A group with no sub-items as the next target would make the lookup below fail.
        if (newSubPosition > vodItemAdapter.getData().get(parentPosition).getSubItems().size() - 1) {
            newParentPosition = parentPosition + 1;

            if (newParentPosition > vodItemAdapter.getData().size() - 1) {
                newParentPosition = 0;
            }
            newSubPosition = 0;
        }
        VodDataSub newItem = vodItemAdapter.getData().get(newParentPosition).getSubItems().get(newSubPosition);

        startPlay(newItem, newParentPosition, newSubPosition);
    }

    //endregion

    private void reqGetPlayInfo() {
        Log.d(TAG, "TpPlayerView reqGetPlayInfo");
        // The list is cleared before the request, so the list view shows the empty state while
        // play info loads.
        page = 1;
        vodDataList.clear();
        updateRecordView();
        // Success leads to onGetPlayInfo. On failure the retry layout is bound to restartPlayback,
        // which repeats this request because streamUrl is still empty.
        playerManager.reqGetPlayInfo(getMainScope(), "AndroidSDKClient", "sdvod", Resolution.HD.getValue(),
            (code, moduleSpec, url) -> {
                if (SMBCloudSDKContext.INSTANCE.isRequestSuccess(code)) {
                    onGetPlayInfo(moduleSpec, url);
                } else {
                    playerDismissLoading(false, getString(R.string.base_load_failed_retry));
                    setRetryClickListener(false);
                    showToast(SMBCloudSDKContext.INSTANCE.getErrorCodeMessage(code));
                }
                return Unit.INSTANCE;
            });
    }

    private void reqGetTotalCapability() {
        playerManager.reqGetDeviceCapability(getMainScope(), (code, deviceCapability) -> {
            if (SMBCloudSDKContext.INSTANCE.isRequestSuccess(code)) {
                // The whole object is replaced, so the module spec set in onGetPlayInfo stays only
                // on the old object. From here on, reads use the module spec inside the returned
                // bean.
                this.deviceCapability = deviceCapability;
            } else {
                showToast(SMBCloudSDKContext.INSTANCE.getErrorCodeMessage(code));
            }
            return Unit.INSTANCE;
        });
    }

    private void onGetPlayInfo(SMBCloudSDKModuleSpec moduleSpec, String url) {
        Log.d(TAG, "TpPlayerView onGetPlayInfo url=" + url);
        // The module spec is stored before the list and capability requests start, so the
        // video-view callbacks and updateStatusView can read its fish-eye and scale flags right
        // away.
        deviceCapability.setModuleSpec(moduleSpec);
        streamUrl = url;
        page = 1;
        vodDataList.clear();
        updateRecordView();
        cloudReqGetPlaybackList();
        reqGetTotalCapability();
    }

    private String getQrCode() {
        // Channel devices report their parent's QR code and MAC; other devices report their own.
        if (deviceBean.isChannelIPC()) {
            return deviceBean.getParentQrCode();
        }
        return deviceBean.getQrCode();
    }

    private String getMac() {
        if (deviceBean.isChannelIPC()) {
            return deviceBean.getParentMac();
        }
        return deviceBean.getMac();
    }

    private int getChannelId() {
        // 非NVR设备，channelID传1.
        if (deviceBean.isDirectedIPC()) {
            return 1;
        }
        return deviceBean.getChannelId();
    }

    // region 处理操作事件.
    private void snapshot() {
        // Nothing is captured unless storage permission is granted. On success the media scanner
        // is told about the new file so it appears in the gallery.
        PlayerUtilsKt.requestStoragePermission(this, (granted) -> {
            if (!granted) {
                showToast("没有存储权限");
                return Unit.INSTANCE;
            }
            String snapshotFilePath = PlayerUtilsKt.generateFilePath(".jpg");
            playerManager.snapShot(snapshotFilePath, new VMSPlayerManager.SnapShotCallback() {
                @Override
                public void onSnapShot(int code, String filePath) {
                    if (SMBCloudSDKContext.INSTANCE.isRequestSuccess(code)) {
                        showToast("截图已经保存到相册 \n" + filePath);
                        MediaScannerConnection.scanFile(PlaybackActivity.this, new String[]{filePath}, null, null);
                    } else {
                        showToast(SMBCloudSDKConstants.getSnapshotFinishReason(code));
                    }
                }
            });
            return Unit.INSTANCE;
        });
    }

    private void presetSnapshot() {
        PlayerUtilsKt.requestStoragePermission(this, (granted) -> {
            if (!granted) {
                showToast("没有存储权限");
                return Unit.INSTANCE;
            }
            String snapshotFilePath = PlayerUtilsKt.generateFilePath(".jpg");
            playerManager.presetSnapshot(snapshotFilePath, (code, filePath) -> {
                if (SMBCloudSDKContext.INSTANCE.isRequestSuccess(code)) {
                    showToast("截图成功：" + filePath);
                    MediaScannerConnection.scanFile(PlaybackActivity.this, new String[]{filePath}, null, null);
                } else {
                    showToast(SMBCloudSDKConstants.getSnapshotFinishReason(code));
                }
            });
            return Unit.INSTANCE;
        });
    }

    private void record() {
        PlayerUtilsKt.requestStoragePermission(this, (granted) -> {
            if (!granted) {
                showToast("没有存储权限");
                return Unit.INSTANCE;
            }
            // The same button starts and stops recording. The icon flips at once, and onFinish
            // resets it again when the SDK reports the end.
            if (playerManager.isRecording()) {
                playerManager.stopRecord();
                recordImg.setImageResource(R.mipmap.record);
            } else {
                recordImg.setImageResource(R.mipmap.recording);
                String recordFilePath = PlayerUtilsKt.generateFilePath(".mp4");
                playerManager.startRecord(recordFilePath);
            }

            // The callback is set after start or stop, on every tap. onRecording shows the elapsed
            // time, and onFinish hides it and reports the saved file or the failure reason.
            playerManager.setRecordCallback(new VMSPlayerManager.RecordCallback() {
                @Override
                public void onRecording(long timeMs) {
                    recordTime.setVisibility(View.VISIBLE);
                    recordTime.setText(PlayerUtilsKt.formatTimeToString(timeMs));
                }

                @Override
                public void onFinish(int code, String filePath) {
                    recordTime.setVisibility(View.GONE);
                    recordImg.setImageResource(R.mipmap.record);
                    if (SMBCloudSDKContext.INSTANCE.isRequestSuccess(code)) {
                        showToast("录像已经保存到相册 \n" + filePath);
                        MediaScannerConnection.scanFile(PlaybackActivity.this, new String[]{filePath}, null, null);
                    } else {
                        showToast(SMBCloudSDKConstants.getRecordFinishReason(code));
                    }
                }
            });
            return Unit.INSTANCE;
        });
    }

    private void resumeOrPause() {
        PlayerAllStatus playerStatus = playerManager.getPlayerStatus();
        if (playerStatus.isPlaying()) {
            // Neither branch runs in other states, such as loading.
            playerManager.pause();
        } else if (playerStatus.isPaused()) {
            playerManager.resume();
        }
        // The icon follows isPaused() on the status object read at the top of this method, before
        // pause or resume was called.
        updateResumePauseView(playerStatus.isPaused());
    }

    private void updateResumePauseView(boolean needResume) {
        if (playPauseBtn != null) {
            if (needResume) {
                playPauseBtn.setImageResource(R.mipmap.playing);  //播放按钮
            } else {
                playPauseBtn.setImageResource(R.mipmap.pause); //暂停按钮
            }
        }
    }

    private void toggleVolume() {
        // Any volume above 0 counts as on, so a tap mutes. The icon is updated later through
        // onVolumeChange, not here.
        if (playerManager.getPlayerStatus().getPlayVolume() > 0) {
            playerManager.changeVolume(false);
        } else {
            playerManager.changeVolume(true);
        }
    }

    private void updateVolumeView(boolean open) {
        if (volumeBtn != null) {
            if (open) {
                volumeBtn.setImageResource(R.mipmap.voice_open);  //细节补充，音量按钮
            } else {
                volumeBtn.setImageResource(R.mipmap.voice_close);
            }
        }
    }

    private void changeSpeed() {
        int newIndex = 0;
        for (int i = 0; i < scaleCapabilityList.size(); i++) {
            SMBCloudSDKPlaybackScaleCapability item = scaleCapabilityList.get(i);
            // Finds the current speed and moves to the entry after it, wrapping at the end. With
            // [1/2, 1/1, 2/1], 1/1 becomes 2/1 and 2/1 becomes 1/2. If the current speed is not
            // listed, the first entry is used. If the list is empty, the speed stays as it is but
            // is still sent.
            if (item.getSpeedNumerator() == speedNumerator && item.getSpeedDenominator() == speedDenominator) {
                newIndex = (i + 1) % scaleCapabilityList.size();
                break;
            }
        }

        if (scaleCapabilityList.size() > newIndex) {
            speedNumerator = scaleCapabilityList.get(newIndex).getSpeedNumerator();
            speedDenominator = scaleCapabilityList.get(newIndex).getSpeedDenominator();
        }

        playerManager.setSpeed(speedNumerator, speedDenominator);
        updateSpeedView();
    }

    private void updateSpeedView() {
        if (speedBtn != null) {
            String text;
            // Whole speeds show as "x2", unit fractions as "x1/4", and other fractions as "x3/2".
            if (speedDenominator == 1) {
                text = "x" + speedNumerator;
            } else if (speedNumerator == 1) {
                text = "x" + "1/" + speedDenominator;
            } else {
                text = "x" + speedNumerator + "/" + speedDenominator;
            }
            // The label is a separate view found by id each time, so it follows the newest layout
            // after rotation.
            TextView speedTv = findViewById(R.id.playback_speed_text);
            speedTv.setText(text);
        }
    }

    private void updateStatusView(PlayerAllStatus playerAllStatus) {
        // Most controls work only while playing. The speed button also needs playback scale
        // support, and play/pause stays usable while paused.
        boolean playing = playerAllStatus.isPlaying();

        // 音量
        PlayerUtilsKt.isViewEnable(volumeBtn, playing);

        //全屏
        if (fullScreenBtn != null) {
            PlayerUtilsKt.isViewEnable(fullScreenBtn, playing);
        }

        // 设置截图
        PlayerUtilsKt.isViewEnable(snapshotBtn, playing);

        // 设置录制
        PlayerUtilsKt.isViewEnable(recordBtn, playing);

        // 设置倍速
        PlayerUtilsKt.isViewEnable(speedBtn, playing && this.deviceCapability.getModuleSpec().isSupportPlaybackScale());

        // 设置预置位截图
        PlayerUtilsKt.isViewEnable(presetSnapshotBtn, playing);

        // 设置全展模式
        PlayerUtilsKt.isViewEnable(fishEyeModeBtn, playing);

        // 设置暂停
        PlayerUtilsKt.isViewEnable(playPauseBtn, playerAllStatus.isPaused() || playerAllStatus.isPlaying());

        updateVolumeView(playerAllStatus.getPlayVolume() > 0);

        if (volumeBtn != null) {
            // Volume visibility depends on microphone support, independent of its enabled state
            // above.
            volumeBtn.setVisibility(this.deviceCapability.getModuleSpec().isSupportMicrophone() ? View.VISIBLE : View.GONE);
        }

        updateResumePauseView(playerAllStatus.isPaused());
        updateSpeedView();

        if (fishEyeModeBtn != null) {
            fishEyeModeBtn.setVisibility(this.deviceCapability.getModuleSpec().isSupportFishEye() ? View.VISIBLE : View.GONE);
        }
    }

    private void changeDisplayMode() {
        DisplayMode currentMode = playerManager.getDisplayMode();
        int newIndex = 0;
        for (int i = 0; i < supportDisplayModeList.size(); i++) {
            if (supportDisplayModeList.get(i).getValue() == currentMode.getValue()) {
                // Steps backward, wrapping from the first mode to the last: with 3 modes, index 0
                // becomes 2 and index 2 becomes 1. If the current mode is not in the list, index 0
                // is chosen.
                newIndex = (i - 1 + supportDisplayModeList.size()) % supportDisplayModeList.size();
                break;
            }
        }
        DisplayMode newMode = supportDisplayModeList.get(newIndex);
        playerManager.setDisplayMode(newMode);
    }
    // endregion

    // region 界面Loading和重试的View.

    private ViewGroup videoViewHolder;
    private ViewGroup retryLayout;
    private TextView retryTipsTv;
    private View vodLoading;
    private TextView vodSpeed;
    private SeekBar progressSeekbar;
    private View playbackOperationLayout;
    private TextView beginTimeView;
    private TextView endTimeView;
    private ImageView fullScreenBtn;
    private ImageView volumeBtn;
    private ImageView recordImg;
    private TextView recordTime;
    private ImageView playPauseBtn;
    private View speedBtn;

    private View snapshotBtn;
    private View recordBtn;
    private View presetSnapshotBtn;
    private View fishEyeModeBtn;
    private TextView eventTypeTimingTv;
    private TextView eventTypeMotionTv;
    private boolean isSelectedTiming = true;
    private boolean isSelectedMotion = true;

    private View selectDateView;
    private RecyclerView list;
    private View empty;
    private View loading;
    private TextView datePickTv;

    private void playerShowLoading() {
        // The video holder and retry layout are hidden while loading, so only the spinner shows.
        videoViewHolder.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        vodLoading.setVisibility(View.VISIBLE);
    }

    private void playerDismissLoading(boolean shouldDismiss, String message) {
        vodLoading.setVisibility(View.GONE);
        // true shows the video. false shows the retry layout with the given message. The spinner
        // is hidden in both cases.
        if (shouldDismiss) {
            videoViewHolder.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
        } else {
            videoViewHolder.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            retryTipsTv.setText(message);
        }
    }

    private void setRetryClickListener(boolean reGetPlayInfo) {
        // Looks the layout up again by id rather than through the field, so it binds to the view
        // in the current layout.
        View retryLayout = findViewById(R.id.playback_playerStatus_retry_layout);
        if (reGetPlayInfo) {
            // true replays the known range without searching again. false searches again through
            // restartPlayback.
            retryLayout.setOnClickListener(v -> startPlayback());
        } else {
            retryLayout.setOnClickListener(v -> {
                restartPlayback();
            });
        }
    }

    private void restartPlayback() {
        playerShowLoading();
        // 没有获取到播放信息的话，就先获取播放信息.
        if (streamUrl.isEmpty()) {
            reqGetPlayInfo();
        } else {
            page = 1;
            vodDataList.clear();
            updateRecordView();
            cloudReqGetPlaybackList();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Any touch-down shows the bar again, and dispatching continues so the child views
            // still get the event. The bar hides again only after the next playing-status callback
            // schedules the hide.
            if (!playbackOperationLayout.isShown()) {  //操作栏未显示时，触摸屏幕重新显示
                playbackOperationLayout.setVisibility(View.VISIBLE);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //endregion

    @Override
    public int statusBarColor() {
        return com.jaltatia.smbcloudbizcommon.R.color.black_40;
    }

    @Override
    public int navigationBarColor() {
        return R.color.black;
    }

    @Override
    public void onBackPressed() {
        // When the activity was not opened full screen, back in landscape only rotates to
        // portrait. When it was opened full screen, back leaves at once.
        if (isLandscape() && !isLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    private void cloudReqGetPlaybackList() {
        // Observing with the same observer and owner again registers nothing new, so calling this
        // for each page is harmless.
        searchVideoLiveData.observe(this, searchVideoObserver);
        playerShowLoading();
        int limit = DEFAULT_END_IDX;
        // Page 1 asks for indices 0–99 and page 2 for 99–198. Each page's end equals the next
        // page's start.
        int startIdx = (page - 1) * limit;
        int endIdx = limit * page;
        Log.d(TAG, "TpPlayerView cloudReqGetPlaybackList startIdx=" + startIdx + " endIdx=" + endIdx);
        // The date sent is the selected day at midnight, so every page asks for the same whole
        // day.
        playerManager.cloudReqGetPlaybackList(SMBCloudSDKCommonUtils.getFormatDateString(getCurrentDateStamp()), startIdx, endIdx, (code, playbackInfo) -> {
            searchVideoLiveData.setValue(new Pair<>(code, playbackInfo));
            return Unit.INSTANCE;
        });
    }

    private void updateRecordView() {
        // The list views exist only in portrait, so in landscape the list view is left untouched.
        if (isLandscape()) return;
        if (!vodDataList.isEmpty()) {
            empty.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            vodItemAdapter.setNewInstance(vodDataList);
            vodItemAdapter.notifyDataSetChanged();
        } else {
            vodItemAdapter.setNewInstance(new ArrayList<>());
            vodItemAdapter.notifyDataSetChanged();
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        // The loading indicator is hidden on each refresh, whether the list is empty or not.
        loading.setVisibility(View.GONE);
    }

    private void loadMore() {
        // Advances one page and fetches it; searchVideoObserver keeps calling this until a short
        // page arrives.
        page++;
        cloudReqGetPlaybackList();
    }

    private void startPlayback() {
        Log.d(TAG, "TpPlayerView startPlayback 开始回放 beginTime= " + beginTime + " endTime=" + endTime);
        // Starts a new session over the whole day's range, with the event-type filter and the
        // speed taken from the current fields.
        playerManager.startPlayback(playbackInfo.getUserId(), beginTime, endTime, getEventTypeArray(), speedNumerator, speedDenominator);
    }

    private long getCurrentDateStamp() {
        // Truncates the shared calendar itself, not a copy, so its time of day stays at midnight
        // after this call.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private int[] getEventTypeArray() {
        ArrayList<Integer> typeList = new ArrayList<>();

        // Both toggles on give [0x01, 0x02], only the motion toggle gives [0x02], and both off
        // give an empty array.
        if (isSelectedTiming) {
            typeList.add(0x01);
        }

        if (isSelectedMotion) {
            typeList.add(0x02);
        }
        return CollectionsKt.toIntArray(typeList);
    }

    private void initChangeEventTypeView() {
        eventTypeTimingTv = findViewById(R.id.playback_event_type_timing_tv);
        if (eventTypeTimingTv != null) {
            setTimingBackGroundColor(isSelectedTiming);
            eventTypeTimingTv.setOnClickListener(v -> {
                isSelectedTiming = !isSelectedTiming;
                setTimingBackGroundColor(isSelectedTiming);
                // Changing a toggle updates the event filter of the running playback through the
                // player; it refetches no list.
                playerManager.updatePlaybackEventType(getEventTypeArray());
            });
        }

        eventTypeMotionTv = findViewById(R.id.playback_event_type_motion_tv);
        if (eventTypeMotionTv != null) {
            setMotionBackGroundColor(isSelectedMotion);
            eventTypeMotionTv.setOnClickListener(v -> {
                isSelectedMotion = !isSelectedMotion;
                setMotionBackGroundColor(isSelectedMotion);
                playerManager.updatePlaybackEventType(getEventTypeArray());
            });
        }
    }

    private void setTimingBackGroundColor(boolean isSelected) {
        if (eventTypeTimingTv != null) {
            // An unselected toggle shows red; a selected one shows its checked color.
            eventTypeTimingTv.setBackgroundColor(ContextCompat.getColor(this,
                    isSelected ? com.jaltatia.smbcloudbizcommon.R.color.playback_type_timing_checked_bg : com.jaltatia.smbcloudbizcommon.R.color.red)
            );
        }
    }

    private void setMotionBackGroundColor(boolean isSelected) {
        if (eventTypeMotionTv != null) {
            eventTypeMotionTv.setBackgroundColor(ContextCompat.getColor(this,
                    isSelected ? com.jaltatia.smbcloudbizcommon.R.color.playback_type_move_checked_bg : com.jaltatia.smbcloudbizcommon.R.color.red)
            );
        }
    }

    private void showDatePicker() {
        // 获取当前日期
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int year = c.get(Calendar.YEAR); // 获取当前年份
        int month = c.get(Calendar.MONTH);// 获取当前月份
        int day = c.get(Calendar.DAY_OF_MONTH); // 获取当前月份的日期号码

        // The constructor gets no listener because the positive button is replaced below with one
        // that reads the picker directly.
        DatePickerDialog pickerDialog = new DatePickerDialog(this, null, year, month, day);
        pickerDialog.setCancelable(true);
        pickerDialog.setTitle("请选择日期");
        pickerDialog.setCanceledOnTouchOutside(true);

        // 监听时间确定按钮事件
        pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = null;

                // 通过反射获取弹窗中的DatePicker
                Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();

                for (Field datePickerDialogField : datePickerDialogFields) {
                    datePickerDialogField.setAccessible(true);
                    if ("mDatePicker".equals(datePickerDialogField.getName())) {
                        try {
                            datePicker = (DatePicker) datePickerDialogField.get(dialog);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 获取年月日数据
                if (datePicker != null) {
                    datePicker.clearFocus();
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DATE, datePicker.getDayOfMonth());

                    // The adapter is emptied at once, so the old day's items vanish before the new
                    // search returns.
                    vodItemAdapter.setNewInstance(new ArrayList<>());
                    vodItemAdapter.notifyDataSetChanged();

                    datePickTv.setText(TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd"));
                    // The playNext positions and the page are reset, so the new day is fetched
                    // from its first page and starts from its first item.
                    parentPosition = 0;
                    subPosition = 0;
                    page = 1;  //手动切换日期、刷新，默认拉取第一页
                    vodDataList.clear();
                    updateRecordView();
                    cloudReqGetPlaybackList();
                }
            }
        });

        // 监听时间取消按钮事件
        pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        pickerDialog.show();
    }
}
