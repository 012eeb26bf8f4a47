/*
 * Plays a device's live stream through an EZOpenSDK player on a SurfaceView and builds snapshot,
 * local recording, sound, quality, pause, full screen, zoom and two-way talk around it. Intent
 * extras feed initData, which creates the player and binds it to a main-thread Handler. The
 * player's messages then arrive in handleMessage, which moves mStatus and redraws the controls
 * through updateStatusView. Device and camera info come back from LiveViewModel through a state
 * flow. A one-second Timer posts message 200 to refresh the recording clock. The talk panel is an
 * EzvizDeviceTalkFragment whose listener drives the player's voice talk. initView can run many
 * times, because rotation and some device types re-inflate the layout.
 */
package cn.dravanix.merchant.ezviz

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import cn.dravanix.merchant.R
import cn.dravanix.merchant.ViewModelFactory
import cn.dravanix.merchant.extension.collectState
import cn.dravanix.merchant.tplink.player.generateFilePath
import cn.dravanix.merchant.tplink.player.isViewEnable
import cn.dravanix.merchant.tplink.player.requestAudioPermission
import cn.dravanix.merchant.tplink.player.requestStoragePermission
import cn.dravanix.merchant.util.TrafficStatsRunnable

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ScreenUtils
import com.jaltatia.smbcloudbizcommon.R as TPR
import com.jaltatia.smbcloudbizcommon.TPScreenUtil
import com.jaltatia.smbcloudbizcommon.TitleBar
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity
import com.jaltatia.smbdeveplatsdk.constant.TalkMode
import com.videogo.errorlayer.ErrorInfo
import com.videogo.exception.BaseException
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZOpenSDKListener
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo
import com.videogo.util.LocalInfo
import com.videogo.util.LogUtil
import com.videogo.util.Utils
import com.videogo.widget.CustomRect
import com.videogo.widget.CustomTouchListener

import com.ezviz.utils.JsonUtils

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.launch

/**
 * Handler.Callback lets the activity itself receive the player's messages through mHandler.
 */
class LiveActivity : CommonBaseActivity(), Handler.Callback {

    private var deviceSerial: String? = null // 设备序列号，必选
    private var deviceName: String? = null
    private var cameraNo: Int? = null // 通道号，必选
    private var mEZPlayer: EZPlayer? = null // EZPlayer实例
    private var mRealPlay: SurfaceHolder? = null // 播放窗口
    private var mRealPlayTouchListener: CustomTouchListener? = null

    private var mHandler: Handler? = null
    // 播放状态：1 加载中，3 播放中，4 已停止
    private var mStatus = 0
    /**
     * Kept apart from mHandler and used only to hide the playback controls some seconds after
     * playback starts.
     */
    private val delayHandler = Handler(Looper.getMainLooper())
    /**
     * Reports a speed string that is written into the loading text while the stream connects;
     * started in initData and stopped in onDestroy.
     */
    private val trafficStatsRunnable = TrafficStatsRunnable(
        false,
        Process.myUid()
    )

    private var hd: ImageView? = null
    private var talk: View? = null
    private var full_screen: View? = null
    private var snapshot: View? = null
    private var preview_record: View? = null
    private var preview_record_time_iv: TextView? = null
    private var record_img: ImageView? = null
    private var mCoverImage: ImageView? = null
    private var operation_layout: View? = null
    private var vod_loading: View? = null
    private var playback_operation_layout: View? = null
    private var playback_playerStatus_loading_tv: TextView? = null
    private var preview_operation_detail_layout: View? = null
    private var playback_playerStatus_retry_layout: View? = null
    private var playback_playerStatus_failTips_tv: TextView? = null
    private var playback_setVolume_btn: ImageView? = null
    private var playback_toggle_btn: ImageView? = null
    private var preview_title_bar: TitleBar? = null
    private var deviceTalkFragment: EzvizDeviceTalkFragment? = null

    /**
     * Stream size in pixels, taken from the size-change message; changeZoomStatus maps taps into
     * this space.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0

    private var isRecording = false // 是否在录制录像
    private var mUpdateTimer: Timer? = null
    private var mUpdateTimerTask: TimerTask? = null
    /**
     * Scale of the current pinch gesture as tracked by startZoom; 0 means no gesture is in
     * progress.
     */
    private var mZoomScale = 0f
    /**
     * Seconds recorded so far; it is incremented on the Timer's own thread and read on the UI
     * thread by updateRecordTime.
     */
    private var mRecordSecond = 0

    var mCameraInfo: EZCameraInfo? = null
    var mDeviceInfo: EZDeviceInfo? = null

    /**
     * Shared SDK singleton holding the screen size and the sound on/off preference read throughout
     * this class.
     */
    var mLocalInfo: LocalInfo = LocalInfo.getInstance()

    /**
     * Starts at HD; changeQuality only ever switches it between HD and the fluent level.
     */
    private var mCurrentQulityMode =
        EZConstants.EZVideoLevel.VIDEO_LEVEL_HD

    var mOrientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Height-to-width ratio of the portrait video area, 0.5625 being 9/16; collectState switches
     * it to 1 for some device types.
     */
    var mRealRatio = 0.5625f


    lateinit var viewModel: LiveViewModel
    var preview_video_viewHolder: SurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        // initData uses the model at once, so it must be created before that call.
        viewModel = ViewModelProvider(this, ViewModelFactory())[LiveViewModel::class.java]
        initData()
        initView()
    }

    /**
     * Collection runs only while the activity is at least STARTED and starts again each time the
     * activity is started.
     */
    private fun collectState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.container.uiStateFlow.collectState(this@LiveActivity) {
                    LogUtils.d("collectState")
                    collectPartial(LiveUiState::mEZDeviceInfo) {
                        it?.let {
                            mDeviceInfo = it
                            // Device types containing "C6P" get a square video area: in portrait
                            // the height equals screenWidth, so a 1080 px screen gives 1080
                            // instead of 607.
                            if (it.deviceType.contains("C6P")) {
                                mRealRatio = 1f
                                if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                                    preview_video_viewHolder?.layoutParams?.height =
                                        (mLocalInfo.screenWidth * mRealRatio).toInt()
                                }
                                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mRealRatio == 1f) {
                                    preview_video_viewHolder?.layoutParams?.width =
                                        (mLocalInfo.screenHeight * mRealRatio).toInt()
                                }
                                // Re-inflating replaces every view, so initView must follow to
                                // rebind the fields and size the new surface with mRealRatio; this
                                // repeats each time such device info is collected.
                                setContentView(R.layout.activity_live)
                                initView()
                            }
                        }
                        LogUtils.d("mEZDeviceInfo= ${JsonUtils.toJson(it)}")
                    }
                    collectPartial(LiveUiState::mEZCameraInfo) {
                        it?.let {
                            mCameraInfo = it
                        }
                        LogUtils.d("mCameraInfo= ${JsonUtils.toJson(it)}")
                    }
                }
            }
        }
    }

    /**
     * This runs in place of recreation, so the player and its state stay. mOrientation is stored
     * before anything reads it, and then the layout is re-inflated and rebound.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        mOrientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        LogUtils.i("onConfigurationChanged:$mOrientation")
        setContentView(R.layout.activity_live)
        initView()
    }

    private fun initData() {
        // 从上级页面获取相关参数
        deviceSerial = intent.getStringExtra("deviceSerial")
        deviceName = intent.getStringExtra("deviceName")
        // A missing camera number becomes 0, while a missing serial throws at the !! below.
        cameraNo = intent.getIntExtra("cameraNo", 0)

        mCameraInfo = EZCameraInfo()
        mCameraInfo!!.cameraNo = cameraNo!!
        mCameraInfo?.deviceSerial = deviceSerial
        mDeviceInfo = EZDeviceInfo()
        collectState()
        LogUtils.i("initData: deviceSerial=$deviceSerial cameraNo=$cameraNo")
        viewModel.getDeviceInfo(deviceSerial!!, cameraNo!!)
        // The player is created once here and reused by every initView; it is released only in
        // onDestroy.
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo!!)
        // The handler runs on the main looper with this activity as its callback, so every player
        // message and timer tick reaches handleMessage on the UI thread.
        mHandler = Handler(Looper.getMainLooper(), this)
        mEZPlayer!!.setHandler(mHandler)

        // The callback only writes text, into whichever loading view the latest initView looked
        // up.
        trafficStatsRunnable.callback = object : TrafficStatsRunnable.TrafficStatsCallback {
            override fun onResult(speedValue: String) {
                playback_playerStatus_loading_tv?.setText(speedValue)
            }
        }
        trafficStatsRunnable.reset()
        trafficStatsRunnable.start()
    }

    /**
     * Every message, handled or not, ends in updateStatusView, so button enablement always follows
     * mStatus.
     */
    override fun handleMessage(msg: Message): Boolean {
        LogUtils.i("handleMessage:" + msg.what)
        when (msg.what) {
            // Timer tick posted by startUpdateTimer; it only refreshes the recording clock.
            200 -> {
                updateRealPlayUI()
            }

            // mStatus is left unchanged; the retry layout shows the SDK description followed by
            // its code in brackets.
            EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL -> {
                val errorInfo = msg.obj as ErrorInfo
                playerDismissLoading(false, "${errorInfo.description} [${errorInfo.errorCode}]")
            }

            EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS -> {
                mStatus = 3
                playerDismissLoading(true, "")
                // Each new stream gets the stored sound preference.
                toggleVolume()
                // Removing first keeps a single pending hide, so the controls vanish 5000 ms after
                // the latest successful start.
                delayHandler.removeCallbacks(removeOperationRunnable)
                delayHandler.postDelayed(removeOperationRunnable, 5000)
                // The timer runs for the whole playback, not only while recording; stopRealPlay
                // stops it.
                startUpdateTimer()
            }

            // getTalkErrorText turns the SDK error into user text before the panel shows it and
            // ends the talk.
            EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL -> {
                val errorInfo = msg.obj as ErrorInfo
                deviceTalkFragment?.onStatusChange(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL, "对讲失败,${getTalkErrorText(errorInfo)}[${errorInfo.errorCode}]")
            }

            // 134 carries the video size as "w:h"; the double-tap zoom works in these pixels.
            EZConstants.MSG_VIDEO_SIZE_CHANGED -> (msg.obj as String).split(":").let { mVideoWidth = it[0].toInt(); mVideoHeight = it[1].toInt() }

            EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS -> deviceTalkFragment?.onStatusChange(
                EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS
            )

            EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_STOP -> deviceTalkFragment?.onStatusChange(
                EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_STOP
            )

        }

        updateStatusView()

        // Returning false lets the Handler go on to its own handleMessage after this callback.
        return false
    }

    private fun getTalkErrorText(errorInfo: ErrorInfo): String {
        // Groups SDK talk error codes into user messages, so 361002 gives the timeout text; any
        // code not listed falls to the generic failure text.
        return when (errorInfo.errorCode) {
            360001,
            360002,
            361001,
            361002 -> "请求超时，对讲已关闭"

            382101,
            382102,
            382103 -> "网络异常，对讲已关闭"

            400035,
            400036 -> "该设备需要验证码"

            400901 -> "设备不在线"
            400904 -> "同一时间只能与一台设备进行对讲哦，请停止其他对讲后再尝试"
            400905 -> "隐私保护模式下无法对讲"

            510000 -> "该设备不支持对讲"
            else -> "对讲开启失败"
        }
    }

    /**
     * Back first leaves landscape, then ends the talk and closes the detail panel if it is open,
     * and only then closes the screen.
     */
    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        if (isLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            if (preview_operation_detail_layout?.isVisible == true) {
                deviceTalkFragment?.listener?.onFinish()
                showOperationDetailLayout(false)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * 关闭定时器
     */
    private fun stopUpdateTimer() {
        // Drops any tick already queued, so no clock update runs after the timer is stopped.
        mHandler!!.removeMessages(200)
        if (null != mUpdateTimer) {
            mUpdateTimer!!.cancel()
            mUpdateTimer = null
        }
        if (null != mUpdateTimerTask) {
            mUpdateTimerTask!!.cancel()
            mUpdateTimerTask = null
        }
    }

    /**
     * 启动定时器
     */
    private fun startUpdateTimer() {
        // Stopping first keeps a single Timer running even if playback succeeds more than once.
        stopUpdateTimer()
        mUpdateTimer = Timer()
        mUpdateTimerTask = object : TimerTask() {
            override fun run() {
                if (null != mEZPlayer) {
                    // This runs on the Timer thread: only the counter changes here, and the UI
                    // update is posted to mHandler.
                    if (isRecording) {
                        mRecordSecond++
                    }
                }
                if (mHandler != null) {
                    mHandler!!.sendEmptyMessage(200)
                }
            }
        }
        // The first tick fires at once, then one every 1000 ms.
        mUpdateTimer!!.schedule(mUpdateTimerTask, 0, 1000)
    }

    private fun updateRealPlayUI() {
        Log.d(TAG, "updateRealPlayUI")
        if (isRecording) {
            updateRecordTime()
        }
    }

    private fun updateRecordTime() {
        // Hours are dropped: 3725 s leaves 125 s, shown as 02:05.
        val seconds = mRecordSecond % 3600
        val minutes = seconds / 60
        val secs = seconds % 60
        val text = String.format("%02d:%02d", minutes, secs)
        preview_record_time_iv?.setText(text)
    }

    /**
     * Looks every view up again, because both rotation and collectState re-inflate the layout; all
     * listeners are then set anew on the fresh views.
     */
    internal fun initView() {
        Log.d(TAG, "initView")
        // Screen size is stored in LocalInfo first, because the video height and the play-view
        // size below read it back.
        mLocalInfo.setScreenWidthHeight(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        playback_operation_layout = findViewById(R.id.playback_operation_layout)
        preview_video_viewHolder = findViewById(R.id.preview_video_viewHolder)
        preview_title_bar = findViewById(R.id.preview_title_bar)
        full_screen = findViewById(R.id.full_screen)
        playback_playerStatus_retry_layout =
            findViewById(R.id.playback_playerStatus_retry_layout)
        playback_playerStatus_failTips_tv =
            findViewById(R.id.playback_playerStatus_failTips_tv)
        preview_record = findViewById(R.id.preview_record)
        snapshot = findViewById(R.id.snapshot)
        vod_loading = findViewById(R.id.vod_loading)
        playback_setVolume_btn = findViewById(R.id.playback_setVolume_btn)
        playback_toggle_btn = findViewById(R.id.playback_toggle_btn)
        hd = findViewById(R.id.hd)
        mCoverImage = findViewById(R.id.coverImage)
        playback_playerStatus_loading_tv = findViewById(R.id.playback_playerStatus_loading_tv)
        talk = findViewById(R.id.talk)
        record_img = findViewById(R.id.record_img)
        operation_layout = findViewById(R.id.operation_layout)
        preview_record_time_iv = findViewById(R.id.preview_record_time_iv)
        preview_operation_detail_layout = findViewById(R.id.preview_operation_detail_layout)
        mRealPlay = preview_video_viewHolder?.holder
        // Landscape keeps the layout's own height, while portrait sizes the surface from the
        // width, e.g. 1080 × 0.5625 = 607 px.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            preview_video_viewHolder?.layoutParams?.height =
                (mLocalInfo.screenWidth * mRealRatio).toInt()
        }
        mRealPlay?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                Log.d(TAG, "surfaceCreated")
                if (null != mEZPlayer) {
                    mEZPlayer!!.setSurfaceHold(surfaceHolder)
                }
                mRealPlay = surfaceHolder
                // Playback starts from here only while mStatus is still 0; otherwise onResume or
                // the retry and resume controls start it.
                if (mStatus == 0) {
                    restartPreview()
                }
            }

            override fun surfaceChanged(
                surfaceHolder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                Log.d(TAG, "surfaceChanged")
                if (null != mEZPlayer) {
                    mEZPlayer!!.setSurfaceHold(surfaceHolder)
                }
                mRealPlay = surfaceHolder
            }

            // The player is handed null so it holds no destroyed surface until a new one is
            // created.
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                Log.d(TAG, "surfaceDestroyed")
                if (null != mEZPlayer) {
                    mEZPlayer!!.setSurfaceHold(null)
                }
                mRealPlay = null
            }
        })
        // Gives the player the new holder right away; the callbacks above replace it as the
        // surface is created, changed or destroyed.
        mEZPlayer?.setSurfaceHold(mRealPlay)
        preview_title_bar?.let { titleBar ->
            titleBar.updateBackgroundResource(TPR.drawable.shape_title_bar_light)
            titleBar.updateLayoutParams<ConstraintLayout.LayoutParams> {
                // isFitSystemWindows returns false in this class, so the title bar is pushed down
                // by the status-bar height.
                topMargin =
                    if (!isFitSystemWindows()) TPScreenUtil.getStatusBarHeight(titleBar.context) else 0
            }
            // Recording is stopped before the back handling, so a recording in progress is closed
            // first.
            titleBar.updateLeftImage(TPR.drawable.tpfoundation_back_dark) {
                stopRealPlayRecord()
                onBackPressed()
            }
            titleBar.updateDividerVisibility(View.GONE)
            Log.d(TAG, "updateCenterText")
            titleBar.updateCenterText(
                "我的摄像机",
                ContextCompat.getColor(titleBar.context, TPR.color.white)
            )
            titleBar.updateCenterSubText(
                "$deviceName-$deviceSerial",
                ContextCompat.getColor(titleBar.context, TPR.color.white)
            )
        }
        full_screen?.setOnClickListener {
            requestedOrientation = if (isLandscape())
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        snapshot?.setOnClickListener {
            snapShot()
        }
        preview_record?.setOnClickListener {
            record()
        }
        playback_playerStatus_retry_layout?.setOnClickListener {
            restartPreview()
        }
        // Flips the stored preference, applies it to the player and then redraws the icon from the
        // new value.
        playback_setVolume_btn?.setOnClickListener {
            mLocalInfo.setSoundOpen(!mLocalInfo.isSoundOpen)
            toggleVolume()
            updateVolumeView(mLocalInfo.isSoundOpen)
        }
        updateVolumeView(mLocalInfo.isSoundOpen)
        playback_toggle_btn?.setOnClickListener {
            resumeOrPause()
        }
        // changeQuality must run first, because updateQualityView draws from the mode it has just
        // set.
        hd?.setOnClickListener {
            changeQuality()
            updateQualityView()
        }
        updateStatusView()

        mRealPlayTouchListener =
            object : CustomTouchListener() {
                private var isZoomIn = false

                override fun canZoom(scale: Float): Boolean {
                    LogUtil.d(
                        TAG,
                        "canZoom:scale="
                                + scale
                    )
                    // Pinch zoom is accepted only while mStatus is 3.
                    return if (mStatus != 3) {
                        false
                    } else {
                        true
                    }
                }

                override fun canDrag(direction: Int): Boolean {
                    LogUtil.d(TAG, "canDrag:direction=$direction")
                    // Both inner branches come to the same rule: a drag is accepted only while
                    // playing, with player and device info present, for directions 0 to 3, and
                    // only when the device supports PTZ.
                    return if (mStatus != 3) {
                        false
                    } else if (null != mEZPlayer && null != mDeviceInfo) {
                        if (((0 == direction
                                    || 1 == direction)
                                    && EZBusinessTool.isSupportPTZ(mDeviceInfo, mCameraInfo))
                        ) {
                            true
                        } else {
                            ((2 == direction
                                    || 3 == direction)
                                    && EZBusinessTool.isSupportPTZ(mDeviceInfo, mCameraInfo))
                        }
                    } else {
                        false
                    }
                }

                override fun onSingleClick() {
                    LogUtil.d(
                        TAG,
                        "onSingleClick:"
                    )
                }

                override fun onDoubleClick(view: View, e: MotionEvent) {
                    LogUtil.d(
                        TAG,
                        "onDoubleClick:$e"
                    )
                    changeZoomStatus(view, e)
                }

                override fun onZoom(scale: Float) {
                    LogUtil.d(
                        TAG,
                        "onZoom:"
                                + scale
                    )
                    if (null != mEZPlayer && null != mDeviceInfo) {
                        if (EZBusinessTool.isSupportZoom(mDeviceInfo, mCameraInfo)) {
                            startZoom(scale)
                        }
                    }
                }

                override fun onDrag(direction: Int, distance: Float, rate: Float) {
                    LogUtil.d(TAG, "onDrag:$direction")
                    if (null != mEZPlayer) {
                        startDrag(direction, distance, rate)
                    }
                }

                // Ends any drag and, if the device supports zoom, clears the pinch state through
                // stopZoom.
                override fun onEnd(mode: Int) {
                    LogUtil.d(TAG, "onEnd:$mode")
                    if (null != mEZPlayer) {
                        stopDrag(false)
                    }
                    if (null != mEZPlayer && null != mDeviceInfo) {
                        if (EZBusinessTool.isSupportZoom(mDeviceInfo, mCameraInfo)) {
                            stopZoom()
                        }
                    }
                }

                override fun onZoomChange(
                    scale: Float,
                    oRect: CustomRect,
                    curRect: CustomRect
                ) {
                    LogUtil.d(
                        TAG,
                        "onZoomChange:" + scale
                    )
                    try {
                        // A scale of exactly 1.0 turns the display region off; any other scale
                        // passes both rectangles to the player. BaseException from the player is
                        // caught and printed.
                        if (scale == 1.0f) {
                            mEZPlayer!!.setDisplayRegion(false, null, null)
                        } else {
                            mEZPlayer!!.setDisplayRegion(true, oRect, curRect)
                        }
                    } catch (e: BaseException) {
                        e.printStackTrace()
                    }
                }

                // Double tap alternates between the full picture, set with -1 for all four edges,
                // and a half-size window centred on the tap, measured in stream pixels from
                // mVideoWidth and mVideoHeight.
                private fun changeZoomStatus(view: View, e: MotionEvent) {
                    LogUtil.d(TAG, "changeZoomStatus:$e")
                    if (isZoomIn) {
                        mEZPlayer!!.setDisplayRegion(
                            -1L,
                            -1L,
                            -1L,
                            -1L
                        )
                    } else {
                        // The window is half as wide and shifted by the tap's offset from the
                        // centre; with width 1920 and a 1080 px view, a tap at x 540 gives
                        // 480..1440.
                        var left =
                            (mVideoWidth / 4 + mVideoWidth * (e.x.toDouble() / view.width.toDouble() - 0.5)).toInt()
                        var right =
                            (mVideoWidth / 4 * 3 + mVideoWidth * (e.x.toDouble() / view.width.toDouble() - 0.5)).toInt()
                        // A window past an edge is pinned to that edge at half size: a tap at x
                        // 1080 gives 1440..2400, so right becomes 1920 and left becomes 960.
                        if (left < 0) {
                            left = 0
                            right = mVideoWidth / 2
                        }
                        if (right > mVideoWidth) {
                            right = mVideoWidth
                            left = mVideoWidth / 2
                        }
                        var top =
                            (mVideoHeight / 4 + mVideoHeight * (e.y.toDouble() / view.height.toDouble() - 0.5)).toInt()
                        var bottom =
                            (mVideoHeight / 4 * 3 + mVideoHeight * (e.y.toDouble() / view.height.toDouble() - 0.5)).toInt()
                        if (top < 0) {
                            top = 0
                            bottom = mVideoHeight / 2
                        }
                        if (bottom > mVideoHeight) {
                            bottom = mVideoHeight
                            top = mVideoHeight / 2
                        }
                        mEZPlayer!!.setDisplayRegion(
                            left.toLong(),
                            top.toLong(),
                            right.toLong(),
                            bottom.toLong()
                        )
                    }
                    isZoomIn = !isZoomIn
                }
            }

        // 配置画面比例
        preview_video_viewHolder?.setOnTouchListener(mRealPlayTouchListener)
        val screenW = mLocalInfo.screenWidth
        // Portrait height leaves out the navigation bar; landscape uses the full screen height.
        val screenH =
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) mLocalInfo.screenHeight - mLocalInfo.navigationBarHeight else mLocalInfo
                .screenHeight
        // Only the width and height of these params are used, to set the touch listener's scale
        // rectangle with 4 as its first argument.
        val layoutParams: RelativeLayout.LayoutParams = Utils.getPlayViewLp(
            1.0,
            mOrientation,
            mLocalInfo.screenWidth,
            (mLocalInfo.screenWidth * 0.5625f).toInt(),
            screenW,
            screenH
        )
        if (null != preview_video_viewHolder && null != mRealPlayTouchListener) {
            mRealPlayTouchListener!!.setSacaleRect(
                4f,
                0, 0, layoutParams.width,
                layoutParams.height
            )
        }
    }

    /**
     * Sets mStatus to 1 and shows the loading view; the play success or failure message then ends
     * the loading.
     */
    private fun restartPreview() {
        Log.d(TAG, "restartPreview")
        mEZPlayer?.startRealPlay()
        // A paused frame gives way to the restarted video.
        mCoverImage?.setVisibility(View.GONE)
        updateResumePauseView(false)
        mStatus = 1
        playerShowLoading(0)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Each return to the foreground restarts the stream that onStop stopped.
        restartPreview()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        // Stops the stream when the activity leaves the foreground, and updateStatusView then
        // disables the controls for status 4.
        if (mStatus != 2) {
            stopRealPlay()
        }
        updateStatusView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        // Release and the traffic stop happen only here; stop and start cycles keep the same
        // player.
        mEZPlayer?.release()
        trafficStatsRunnable.stop()
    }

    private fun stopRealPlay() {
        Log.d(TAG, "stopRealPlay")
        // Status is set to 4 first, and recording is closed before the stream stops.
        mStatus = 4
        stopUpdateTimer()
        if (null != mEZPlayer) {
            stopRealPlayRecord()
            mEZPlayer!!.stopRealPlay()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch brings back the controls that were hidden after playback started.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "dispatchTouchEvent")
            if (playback_operation_layout != null && playback_operation_layout?.isShown() != true) {
                playback_operation_layout?.setVisibility(View.VISIBLE)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Posted after a successful start; dispatchTouchEvent shows the controls again.
     */
    private val removeOperationRunnable = Runnable {
        playback_operation_layout?.setVisibility(View.GONE)
    }

    private fun playerShowLoading(realPlayPeaceRatio: Int) {
        Log.d(TAG, "playerShowLoading")
        playback_playerStatus_retry_layout?.setVisibility(View.GONE)
        vod_loading?.setVisibility(View.VISIBLE)
    }

    /**
     * errorCodeText is shown only on failure, in the retry layout, which calls restartPreview when
     * tapped.
     */
    private fun playerDismissLoading(success: Boolean, errorCodeText: String) {
        Log.d(TAG, "playerDismissLoading success=$success errorCodeText=$errorCodeText")
        if (success) {
            Log.d(TAG, "playerDismissLoading")
            playback_playerStatus_retry_layout?.setVisibility(View.GONE)
        } else {
            playback_playerStatus_retry_layout?.setVisibility(View.VISIBLE)
            playback_playerStatus_failTips_tv?.setText(errorCodeText)
        }
        vod_loading?.setVisibility(View.GONE)
    }

    private fun updateStatusView() {
        Log.d(TAG, "updateStatusView")
        // Snapshot, record, talk, full screen and volume need status 3, while the play/pause
        // button also works when stopped.
        val isStarted = mStatus == 3
        hd?.let {
            updateQualityView()
        }
        playback_toggle_btn?.let {
            isViewEnable(
                it, mStatus == 4 || mStatus == 3
            )
            updateResumePauseView(mStatus == 4)
        }
        isViewEnable(snapshot, isStarted)
        isViewEnable(preview_record, isStarted)
        isViewEnable(talk, isStarted)

        // This runs after the status-based call above, so full-duplex-capable devices keep the
        // talk button enabled even when not playing.
        mDeviceInfo?.let { device ->
            mCameraInfo?.let { camera ->
                if (EZBusinessTool.isSupportTalk(device, camera) == EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex) {
                    isViewEnable(talk, true)
                }
            }
        }
        isViewEnable(full_screen, isStarted)
        isViewEnable(playback_setVolume_btn, isStarted)
        playback_setVolume_btn?.let { volumeBtn ->
            isViewEnable(volumeBtn, isStarted)
            updateVolumeView(mLocalInfo.isSoundOpen)
        }

        // The click listener is replaced on every call; it opens the talk panel only once
        // microphone permission is granted.
        talk?.setOnClickListener {
            requestAudioPermission {
                if (!it) {
                    showToast("无麦克风权限，无法对讲")
                } else {
                    showDeviceTalkFragment()
                }
            }
        }
    }

    /**
     * Applies the stored preference; called on each successful start and from the volume button.
     */
    private fun toggleVolume() {
        Log.d(TAG, "toggleVolume")
        if (mLocalInfo.isSoundOpen) {
            mEZPlayer?.openSound()
        } else {
            mEZPlayer?.closeSound()
        }
    }

    private fun updateVolumeView(isOpen: Boolean) {
        Log.d(TAG, "updateVolumeView")
        playback_setVolume_btn?.let {
            if (isOpen) {
                it.setImageResource(R.mipmap.voice_open)
            } else {
                it.setImageResource(R.mipmap.voice_close)
            }
        }
    }

    private fun resumeOrPause() {
        Log.d(TAG, "resumeOrPause")
        // Pause keeps the last frame visible by drawing a captured picture over the stopped video;
        // restartPreview hides it again.
        if (mStatus != 4) {
            val bitmap = mEZPlayer!!.capturePicture()
            mCoverImage?.setImageBitmap(bitmap)
            mCoverImage?.setVisibility(View.VISIBLE)
            stopRealPlay()
            updateResumePauseView(true)
            updateStatusView()
        } else {
            // restartPreview also sets status 1 itself.
            mStatus = 1
            restartPreview()
        }
    }

    private fun updateResumePauseView(isPause: Boolean) {
        Log.d(TAG, "updateResumePauseView")
        playback_toggle_btn?.let {
            if (isPause) {
                it.setImageResource(R.mipmap.playing)
            } else {
                it.setImageResource(R.mipmap.pause)
            }
        }
    }

    /**
     * Fluent goes to HD, and any other level goes to fluent. The local mode changes at once,
     * without waiting for the ViewModel.
     */
    private fun changeQuality() {
        Log.d(TAG, "changeQuality")
        if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            viewModel.setVideoLevel(
                deviceSerial!!,
                cameraNo!!,
                EZConstants.EZVideoLevel.VIDEO_LEVEL_HD
            )
            mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD
        } else {
            viewModel.setVideoLevel(
                deviceSerial!!,
                cameraNo!!,
                EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET
            )
            mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET
        }
    }

    private fun updateQualityView() {
        Log.d(TAG, "updateQualityView")
        // Fluent and unlisted levels show the SD image; HD and super-clear show the HD image.
        if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            hd?.setImageResource(R.mipmap.sd)
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
            hd?.setImageResource(R.mipmap.hd)
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel()) {
            hd?.setImageResource(R.mipmap.hd)
        } else {
            hd?.setImageResource(R.mipmap.sd)
        }
    }

    private fun snapShot() {
        Log.d(TAG, "snapShot")
        // Each capture needs storage permission; without it only a toast is shown.
        requestStoragePermission {
            if (!it) {
                showToast("无存储权限")
                return@requestStoragePermission
            }

            try {
                val filePath = generateFilePath(".jpg")
                Log.d("PreviewActivity", "filePath=$filePath")
                EZUtils.saveCapturePictrue(filePath, mEZPlayer!!.capturePicture())
                // Scanning the file lets the media store, and so the gallery, list it.
                MediaScannerConnection.scanFile(this, arrayOf(filePath), null, null)
                showToast("截图已经保存到相册")
            } catch (e: Exception) {
                showToast("抓图失败, 检查是否开启了硬件解码")
                e.printStackTrace()
            }
        }
    }

    private fun record() {
        Log.d(TAG, "record")
        requestStoragePermission {
            if (it) {
                // The same button stops an active recording and otherwise starts a new one.
                if (isRecording) {
                    stopRealPlayRecord()
                    record_img?.setImageResource(R.mipmap.record)
                    preview_record_time_iv?.setVisibility(View.GONE)
                    showToast("录像已经保存到相册")
                } else {
                    record_img?.setImageResource(R.mipmap.recording)
                    // Named by the current milliseconds, so each recording gets its own file in
                    // the cache directory.
                    val filepath = "${PathUtils.getCachePathExternalFirst()}/${System.currentTimeMillis()}.mp4"
                    // The callback is set before recording starts; on success the finished file is
                    // passed to the ViewModel to be saved into the gallery.
                    mEZPlayer!!.setStreamDownloadCallback(object : EZOpenSDKListener.EZStreamDownloadCallback {
                        override fun onSuccess(filepath: String) {
                            Log.d(TAG, "record 将录制的视频保存到相册")
                            viewModel.saveVideo(filepath, this@LiveActivity)
                        }

                        override fun onError(code: EZOpenSDKListener.EZStreamDownloadError) {
                            showToast("录像异常 code=$code")
                        }
                    })
                    // Counting and the clock begin only if the player accepted the file; a false
                    // or null result goes to handleRecordFail.
                    if (mEZPlayer?.startLocalRecordWithFile(filepath) == true) {

                        isRecording = true
                        mRecordSecond = 0
                        preview_record_time_iv?.setVisibility(View.VISIBLE)
                        preview_record_time_iv?.setText("00:00")
                    } else {
                        handleRecordFail()
                    }
                }
            } else {
                showToast("无存储权限")
            }
        }
    }

    private fun stopRealPlayRecord() {
        Log.d(TAG, "stopRealPlayRecord")
        // Does nothing when no recording is running, so back and stopRealPlay can call it at any
        // time.
        if (!isRecording) {
            return
        }
        mEZPlayer?.stopLocalRecord()
        isRecording = false
    }

    private fun handleRecordFail() {
        Log.d(TAG, "handleRecordFail")
        showToast("录像失败")
        if (isRecording) {
            stopRealPlayRecord()
        }
        record_img?.setImageResource(R.mipmap.record)
    }

    internal fun showDeviceTalkFragment() {
        Log.d(TAG, "showDeviceTalkFragment")
        preview_operation_detail_layout?.setVisibility(View.VISIBLE)
        operation_layout?.setVisibility(View.GONE)
        playback_operation_layout?.setVisibility(View.GONE)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // A panel that already exists is reused by its tag; a new one starts in full duplex and
        // gets a listener wired to the player.
        if (fm.findFragmentByTag(EzvizDeviceTalkFragment.tag) != null) {
            deviceTalkFragment = fm.findFragmentByTag(EzvizDeviceTalkFragment.tag) as EzvizDeviceTalkFragment
        } else {
            deviceTalkFragment = EzvizDeviceTalkFragment.newInstance(TalkMode.FullDuplex.value)
            deviceTalkFragment?.listener = object : EzvizDeviceTalkFragment.AudioButtonListener {
                override fun startTalkMode(talkMode: TalkMode, isNVRTalk: Boolean) {
                    Log.d(TAG, "showDeviceTalkFragment isNVRTalk=$isNVRTalk")
                    // The NVR flag decides the boolean passed to startVoiceTalk: false for NVR,
                    // true otherwise.
                    if (isNVRTalk) {
                        mEZPlayer?.startVoiceTalk(false)
                    } else {
                        mEZPlayer?.startVoiceTalk(true)
                    }
                }

                override fun startSpeak() {
                    mEZPlayer?.setVoiceTalkStatus(true)
                }

                override fun stopSpeak() {
                    mEZPlayer?.setVoiceTalkStatus(false)
                }

                // Stops the talk, restores the control bars hidden when the panel opened and
                // reapplies the stored sound setting.
                override fun onFinish() {
                    mEZPlayer?.stopVoiceTalk()
                    preview_operation_detail_layout?.setVisibility(View.GONE)
                    operation_layout?.setVisibility(View.VISIBLE)
                    playback_operation_layout?.setVisibility(View.VISIBLE)
                    if (mLocalInfo.isSoundOpen) {
                        mEZPlayer?.openSound()
                    } else {
                        mEZPlayer?.closeSound()
                    }
                }
            }

        }
        // Replacing with the tag lets the next call find this fragment.
        transaction.replace(R.id.preview_operation_detail_layout, deviceTalkFragment!!, EzvizDeviceTalkFragment.tag)
        transaction.commit()
    }

    private fun showOperationDetailLayout(isShow: Boolean) {
        Log.d(TAG, "showOperationDetailLayout")
        // Only the playback controls change: they are visible when isShow is false and gone when
        // it is true.
        playback_operation_layout?.setVisibility(if (isShow) View.GONE else View.VISIBLE)
    }

    fun startDrag(direction: Int, distance: Float, rate: Float) {
    }

    fun stopDrag(control: Boolean) {
    }

    /**
     * Tracks the pinch scale only, and a scale above 1.01 counts as zooming in. When the direction
     * changes, the stored scale is reset and replaced by the new one; within one direction the
     * first scale is kept. For example, 1.5 then 0.8 stores 0.8, but 1.5 then 2.0 keeps 1.5.
     */
    private fun startZoom(scale: Float) {
        if (null == mEZPlayer) {
            return
        }
        var isOldZoomIn = 0
        var isNewZoomIn = 0
        if (mZoomScale > 1.01) {
            isOldZoomIn = 1
        }
        if (scale > 1.01) {
            isNewZoomIn = 1
        }
        if (mZoomScale != 0f && isOldZoomIn != isNewZoomIn) {
            mZoomScale = 0.0f
        }
        if (scale != 0f && (mZoomScale == 0f || isOldZoomIn != isNewZoomIn)) {
            mZoomScale = scale
        }
    }

    /**
     * Clears the pinch scale at the end of a gesture, so the next gesture starts from 0.
     */
    private fun stopZoom() {
        if (null == mEZPlayer) {
            return
        }
        if (mZoomScale != 0f) {
            mZoomScale = 0.0f
        }
    }


    override fun statusBarColor(): Int = TPR.color.black_40
    override fun navigationBarColor(): Int = TPR.color.black

    /**
     * initView reads this to give the title bar a top margin as tall as the status bar.
     */
    override fun isFitSystemWindows(): Boolean = false

    override fun needDarkFont(): Boolean = false
}

/**
 * 打开实时预览页面
 */
fun startLiveActivity(
    activity: Activity,
    deviceSerial: String,
    cameraNo: Int,
    deviceName: String
) {
    // These extra keys must match the ones initData reads, and initData requires deviceSerial.
    activity.startActivity(Intent(activity, LiveActivity::class.java).apply {
        putExtra("deviceSerial", deviceSerial)
        putExtra("deviceName", deviceName)
        putExtra("cameraNo", cameraNo)
    })
}
