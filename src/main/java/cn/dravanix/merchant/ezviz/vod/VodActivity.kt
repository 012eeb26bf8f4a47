/*
 * Plays back recorded video from one camera channel through the EZ Open SDK player. In portrait, a
 * list of recordings for one day sits below the video. initData creates the player from the intent
 * extras and asks the view model for device info and the file list. initView binds the views, and
 * onConfigurationChanged runs it again after each rotation. Picking a list item calls startPlay;
 * the SDK then reports success or failure through handleMessage on the main looper, and a
 * one-second timer drives the progress bar and the record clock. The integer mStatus is shared by
 * all these paths and decides which controls are enabled.
 */
package cn.dravanix.merchant.ezviz.vod

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dravanix.merchant.R
import cn.dravanix.merchant.ViewModelFactory
import cn.dravanix.merchant.ezviz.EZBusinessTool
import cn.dravanix.merchant.ezviz.EZUtils
import cn.dravanix.merchant.tplink.player.generateFilePath
import cn.dravanix.merchant.tplink.player.isViewEnable
import cn.dravanix.merchant.tplink.player.requestStoragePermission
import cn.dravanix.merchant.util.TrafficStatsRunnable

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.jaltatia.smbcloudbizcommon.TPScreenUtil
import com.jaltatia.smbcloudbizcommon.TitleBar
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity
import com.videogo.errorlayer.ErrorInfo
import com.videogo.exception.BaseException
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlaybackStreamParam
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo
import com.videogo.util.LocalInfo
import com.videogo.util.LogUtil
import com.videogo.util.Utils
import com.videogo.widget.CustomRect
import com.videogo.widget.CustomTouchListener

import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.launch

class VodActivity : CommonBaseActivity(), Handler.Callback {
    /**
     * Holds the recordings list. The item click listener and startPlay flip the playing flag on
     * its items and then redraw it with notifyDataSetChanged.
     */
    internal val adapter = VodItemAdapter()

    internal var mDeviceInfo: EZDeviceInfo? = null
    internal var mCameraInfo: EZCameraInfo? = null
    internal var mStatus: Int = 0 // 播放状态：0 未开始，1 加载中，3 播放中，4 已停止
    /**
     * Replaced whenever the surface is created, changed or destroyed, and set to null on destroy,
     * so it only points at a live surface.
     */
    private var mRealPlay: SurfaceHolder? = null // SurfaceHolder 用于显示视频
    private var mRealPlayTouchListener: CustomTouchListener? = null // 是有关手势变化， 设置放大缩小的
    private var mHandler: Handler? = null
    private var mEZPlayer: EZPlayer? = null

    private var mUpdateTimer: Timer? = null
    private var mUpdateTimerTask: TimerTask? = null
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    /**
     * Counted up on the timer thread once per tick while recording. It is reset to 0 each time a
     * recording starts, and updateRecordTime formats it.
     */
    private var mRecordSecond: Int = 0
    private var mCoverImage: ImageView? = null
    private var hd: ImageView? = null

    internal var empty: View? = null
    internal var list: RecyclerView? = null
    internal var loading: View? = null
    private var preview_title_bar: TitleBar? = null
    private var full_screen: View? = null
    private var playback_operation_layout: View? = null
    private var playback_playerStatus_retry_layout: View? = null
    private var playback_playerStatus_failTips_tv: TextView? = null
    private var preview_record: View? = null
    private var snapshot: View? = null
    private var speedBtn: View? = null
    private var vod_loading: View? = null
    private var playback_setVolume_btn: ImageView? = null
    private var playback_toggle_btn: ImageView? = null
    private var datePickTv: TextView? = null
    private var selectDateView: View? = null
    private var record_img: ImageView? = null
    private var preview_record_time_iv: TextView? = null

    internal var preview_video_viewHolder: SurfaceView? = null
    private var progressSeekbar: SeekBar? = null

    private var beginTimeView: TextView? = null
    private var endTimeView: TextView? = null

    /**
     * Start and end of the selected recording in epoch milliseconds, copied from the VodDataSub in
     * startPlay. Both the seek arithmetic and the progress arithmetic measure against this span.
     */
    private var beginTime: Long = 0
    private var endTime: Long = 0

    /**
     * Reports the network speed for this app's uid. The callback set in initData writes the result
     * into the loading label, so the user sees throughput while a stream loads.
     */
    private val trafficStatsRunnable = TrafficStatsRunnable(false, android.os.Process.myUid())
    private var playback_playerStatus_loading_tv: TextView? = null

    private var isRecording = false

    private var deviceSerial: String? = null
    private var cameraNo: Int? = null
    private var deviceName: String? = null
    internal var mLocalInfo: LocalInfo = LocalInfo.getInstance()
    /**
     * Toggled only between the fluent and HD levels by changeQuality. updateQualityView maps it to
     * the sd or hd icon.
     */
    private var mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD // 视频质量， 标清， 高清， 流畅这三种， 默认是高清

    internal var mOrientation: Int = Configuration.ORIENTATION_PORTRAIT    //手机横竖屏
    /**
     * Height-to-width ratio for the portrait video view: 9/16, so a screen 1080 px wide gives a
     * view 607 px high.
     */
    internal var mRealRatio = 0.5625f

    internal lateinit var viewModel: VodViewModel

    /**
     * Current playback rate. changeSpeed cycles it, and it is applied again on every play-success
     * message, so a restarted stream keeps the chosen speed.
     */
    private var mEZPlaybackRate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1
    /**
     * Day whose recordings are listed. It starts as today and is replaced by the date picker. Only
     * its calendar date is shown, in yyyy-MM-dd.
     */
    private var queryDate = Date()

    /**
     * Scale of the pinch gesture in progress. 0 means no gesture has started, and stopZoom sets it
     * back to 0 when the gesture ends.
     */
    private var mZoomScale = 0f
    internal var mCurrentVodDataSub: VodDataSub? = null
    /**
     * Positions of the playing item in the adapter: the group and the entry inside it. Both are
     * set by the click listener and by startPlay.
     */
    internal var parentPosition = 0
    internal var subPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod)

        // The view model must exist before initData, because initData starts collecting its state
        // and requests data from it at once.
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(VodViewModel::class.java)
        initData()
        initView()
    }

    private fun collectState() {
        // repeatOnLifecycle runs collectStateBlock each time the activity reaches STARTED and
        // cancels it at STOPPED, so nothing is collected while the activity is in the background.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectStateBlock()
            }
        }
    }

    /**
     * Shows the list or the empty view to match the adapter data, and hides the loading view
     * either way.
     */
    fun updateRecordView() {
        // In landscape, initView does not rebind list, empty or loading, so the method leaves them
        // alone.
        if (isLandscape()) return
        if (adapter.data.isNotEmpty()) {
            empty!!.visibility = View.GONE
            list!!.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        } else {
            // An empty adapter is given a fresh list so it starts from a clean instance before the
            // empty view is shown.
            adapter.setNewInstance(mutableListOf())
            adapter.notifyDataSetChanged()
            empty!!.visibility = View.VISIBLE
            list!!.visibility = View.GONE
        }
        loading!!.visibility = View.GONE
    }

    /**
     * Marks vod as the one playing, clears the flag on the item played before, and starts the
     * stream.
     */
    fun startPlay(vod: VodDataSub, parentPosition: Int, subPosition: Int) {
        if (mCurrentVodDataSub != null) {
            mCurrentVodDataSub!!.playing = false
        }
        mCurrentVodDataSub = vod
        vod.playing = true
        adapter.notifyDataSetChanged()
        this.parentPosition = parentPosition
        this.subPosition = subPosition
        // Starts the stream with the V2 call, built from the item's record file. The !! throws if
        // that file is null; the click listener checks for this before it calls here.
        mEZPlayer!!.startPlaybackV2(EZPlaybackStreamParam.createBy(mCurrentVodDataSub!!.getmEZDeviceRecordFile()))
        // Status 1 (loading) holds until the SDK sends play-success or play-failure to
        // handleMessage.
        mStatus = 1
        beginTime = vod.start
        endTime = vod.end
        // Both labels show the recording's bounds at first. While playing, updateRealPlayUI
        // overwrites the begin label with the stream's on-screen time.
        beginTimeView!!.text = TimeUtils.millis2String(beginTime, "HH:mm:ss")
        endTimeView!!.text = TimeUtils.millis2String(endTime, "HH:mm:ss")
        // initView enables the seek bar only in status 3 or 4, so it must be enabled here for a
        // fresh selection.
        progressSeekbar!!.isEnabled = true
        playerShowLoading(0)
    }

    private fun setupRecyclerView() {
        LogUtils.d("setupRecyclerView")

        list?.apply {
            layoutManager = LinearLayoutManager(context)
        }

        list?.apply {
            adapter = this@VodActivity.adapter
        }

        // Updates the selection itself and then calls startPlay only for items that have a record
        // file. Items without a file are highlighted but do not play.
        adapter.setItemClickListener(object : VodItemAdapter.ClickItem {
            override fun click(vod: VodDataSub, myParentPosition: Int, mySubPosition: Int) {
                mCurrentVodDataSub?.playing = false
                vod.playing = true
                mCurrentVodDataSub = vod
                subPosition = mySubPosition
                parentPosition = myParentPosition
                adapter.notifyDataSetChanged()
                if (vod.getmEZDeviceRecordFile() != null)
                    startPlay(vod, parentPosition, subPosition)
            }

        })

        adapter.animationEnable = true
        // Tapping the empty view clears the list and searches again for the date in queryDate.
        empty?.setOnClickListener {
            adapter.data.clear()
            viewModel.searchLocalFile(deviceSerial!!, cameraNo!!, queryDate)
        }
        adapter.notifyDataSetChanged()

        // Guarded because initView, and so this method, runs again after each rotation. Without
        // the check every rotation would add one more footer.
        if (!adapter.hasFooterLayout()) {
            val footerView = layoutInflater.inflate(R.layout.footer_view, list, false)
            adapter.addFooterView(footerView)
        }

    }

    /**
     * Rotation is handled here by inflating the layout again and rebinding every view.
     * mOrientation is set first so initView can pick the portrait or landscape branch.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        mOrientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        LogUtils.i("onConfigurationChanged:" + mOrientation)
        setContentView(R.layout.activity_vod)
        initView()
    }

    /**
     * Reads the three extras set by startVodActivity. cameraNo falls back to 0 when absent. Later
     * calls use deviceSerial!!, so a missing serial throws.
     */
    private fun initData() {
        deviceSerial = intent.getStringExtra("deviceSerial")
        deviceName = intent.getStringExtra("deviceName")
        cameraNo = intent.getIntExtra("cameraNo", 0)
        LogUtils.i("initData: deviceSerial=" + deviceSerial + " cameraNo=" + cameraNo)


        // The camera and device info objects are built locally. mDeviceInfo is later consulted by
        // EZBusinessTool for the PTZ and zoom checks.
        mCameraInfo = EZCameraInfo().apply {
            cameraNo = this@VodActivity.cameraNo!!
        }
        mCameraInfo?.deviceSerial = deviceSerial
        mDeviceInfo = EZDeviceInfo()

        mEZPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo!!)
        collectState()

        // The handler is bound to the main looper, so SDK player messages and the timer's 200
        // ticks reach handleMessage on the UI thread.
        mHandler = Handler(Looper.getMainLooper(), this)
        mEZPlayer!!.setHandler(mHandler)

        trafficStatsRunnable.callback = object : TrafficStatsRunnable.TrafficStatsCallback {
            override fun onResult(speedValue: String) {
                playback_playerStatus_loading_tv?.text = speedValue
            }
        }
        // Resets the counters before starting, so the first reading covers only this screen.
        trafficStatsRunnable.reset()
        trafficStatsRunnable.start()

        viewModel.getDeviceInfo(deviceSerial!!, cameraNo!!)
        // No date is passed here. Later searches from the picker and the empty view pass
        // queryDate.
        viewModel.searchLocalFile(deviceSerial!!, cameraNo!!)

    }


    /**
     * Handles three message kinds: 200 timer ticks, play-success and play-failure. After any of
     * them it refreshes the controls through updateStatusView, which with the timer running
     * happens every second. Returning false lets the Handler's own handleMessage run as well.
     */
    override fun handleMessage(msg: Message): Boolean {
        LogUtils.i("handleMessage:" + msg.what)
        when (msg.what) {
            // 定时刷新进度
            200 -> updateRealPlayUI()
            // 回放开始播放
            EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_SUCCUSS -> {
                mStatus = 3
                playerDismissLoading(true, "")
                // Applies the saved sound setting to the new stream, so a muted choice survives a
                // restart.
                toggleVolume()
                // Removing the pending runnable first means only one hide is scheduled. The
                // operation bar disappears five seconds after the latest successful start.
                delayHandler.removeCallbacks(removeOperationRunnable)
                delayHandler.postDelayed(removeOperationRunnable, 5000)
                startUpdateTimer()
                mEZPlayer?.setPlaybackRate(mEZPlaybackRate);
            }
            // 回放失败
            EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL -> {
                // For this message the SDK puts an ErrorInfo in msg.obj. Its description and code
                // become the retry tip, for example "text [code]".
                val info = msg.obj as ErrorInfo

                playerDismissLoading(false, info.description + " [" + info.errorCode + "]")
            }
        }

        updateStatusView()
        return false
    }

    /**
     * Also removes queued 200 messages, so a tick already posted cannot refresh the UI after
     * playback stops.
     */
    private fun stopUpdateTimer() {
        mHandler!!.removeMessages(200)
        if (mUpdateTimer != null) {
            mUpdateTimer!!.cancel()
            mUpdateTimer = null
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask!!.cancel()
            mUpdateTimerTask = null
        }
    }

    /**
     * Stops any running timer first, so a repeated play-success never leaves two timers ticking.
     */
    private fun startUpdateTimer() {
        stopUpdateTimer()
        mUpdateTimer = Timer()
        mUpdateTimerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own thread. It only counts and posts message 200; the UI
                // work happens on the main thread in handleMessage.
                if (mEZPlayer != null && isRecording) mRecordSecond++
                if (mHandler != null) {
                    mHandler!!.sendEmptyMessage(200)
                }
            }
        }

        // Delay 0 and period 1000 ms: the first tick fires at once and then one fires each second.
        mUpdateTimer!!.schedule(mUpdateTimerTask, 0, 1000)
    }

    private fun updateRealPlayUI() {
        Log.d(getTAG(), "updateRealPlayUI")
        if (isRecording) {
            updateRecordTime()
        }
        // Progress is shown only while playing (status 3), in steps out of the seek bar's max of
        // 1000.
        if (mStatus == 3) {
            var playedTime: Long = 0
            beginTimeView?.apply {
                this.text = TimeUtils.millis2String(mEZPlayer?.osdTime?.timeInMillis ?: 0, "HH:mm:ss")
            }

            mEZPlayer?.osdTime?.let {
                // Offset from the start in ms, times 1000. For a 600000 ms recording with the
                // on-screen time 300000 ms past the start, this gives 300000000, and integer
                // division by 600000 gives progress 500.
                playedTime = (it.timeInMillis - beginTime) * 1000
            }
            val persent = (playedTime / (endTime - beginTime)).toDouble()
            progressSeekbar?.apply {
                this.progress = persent.toInt()
            }
        }
    }

    /**
     * Formats mm:ss and drops whole hours. For example 3725 s leaves 125 after % 3600, which gives
     * 02:05.
     */
    private fun updateRecordTime() {
        val second = mRecordSecond % 3600 % 60
        val minute = mRecordSecond % 3600 / 60
        val timeStr = String.format("%02d:%02d", minute, second)
        preview_record_time_iv?.text = timeStr
    }

    /**
     * Binds every view and listener against the current layout. It runs on create and after each
     * rotation, so every listener here is attached again to the new views.
     */
    internal fun initView() {
        Log.d(getTAG(), "initView")

        // Stores the current screen size in LocalInfo. The portrait video height and the play view
        // size below read it back.
        mLocalInfo.setScreenWidthHeight(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())

        playback_operation_layout = findViewById(R.id.playback_operation_layout)
        preview_video_viewHolder = findViewById(R.id.preview_video_viewHolder)
        preview_title_bar = findViewById(R.id.playback_title_bar)
        full_screen = findViewById(R.id.full_screen)
        playback_playerStatus_retry_layout = findViewById(R.id.playback_playerStatus_retry_layout)
        playback_playerStatus_failTips_tv = findViewById(R.id.playback_playerStatus_failTips_tv)
        preview_record = findViewById(R.id.playback_record)
        snapshot = findViewById(R.id.playback_snapshot)
        speedBtn = findViewById(R.id.playback_speed_btn)
        updateSpeedView()
        vod_loading = findViewById(R.id.vod_loading)
        playback_setVolume_btn = findViewById(R.id.playback_setVolume_btn)
        playback_toggle_btn = findViewById(R.id.playback_toggle_btn)
        hd = findViewById(R.id.hd)
        mCoverImage = findViewById(R.id.coverImage)
        playback_playerStatus_loading_tv = findViewById(R.id.playback_playerStatus_loading_tv)
        record_img = findViewById(R.id.record_img)
        preview_record_time_iv = findViewById(R.id.record_time_iv)

        mRealPlay = preview_video_viewHolder?.holder
        progressSeekbar = findViewById(R.id.progress_seekbar)
        progressSeekbar?.progress = 0
        progressSeekbar?.max = 1000
        // Seeking needs a loaded recording, so the bar is enabled only while playing or stopped.
        progressSeekbar?.isEnabled =
            mStatus == 3 || mStatus == 4
        progressSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Seeks only when the finger lifts. During a drag, nothing is sent to the player.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Each of the 1000 steps covers one thousandth of the span. For a 600000 ms
                // recording a step is 600 ms, so progress 250 seeks to 150000 ms after beginTime.
                val stepMillis = (endTime - beginTime) / 1000
                val toTime = beginTime + stepMillis * seekBar.progress
                val seekDate = Date(toTime)
                val calendar = Calendar.getInstance()
                calendar.time = seekDate
                mEZPlayer!!.seekPlayback(calendar)
                // The seek puts the player back into loading until the SDK sends play-success
                // again.
                mStatus = 1
                playerShowLoading(0)
            }


        })
        beginTimeView = findViewById(R.id.begin_time_tv)
        endTimeView = findViewById(R.id.end_time_tv)
        beginTimeView?.text = TimeUtils.millis2String(beginTime, "HH:mm:ss")
        endTimeView?.text = TimeUtils.millis2String(endTime, "HH:mm:ss")

        // The list, date picker and 16:9 sizing exist only in portrait. In landscape the video
        // keeps the size set by its layout.
        if (Configuration.ORIENTATION_LANDSCAPE != mOrientation) {
            selectDateView = findViewById(R.id.selete_date_ll)
            list = findViewById(R.id.list)
            empty = findViewById(R.id.empty)
            loading = findViewById(R.id.loading)

            setupRecyclerView()

            selectDateView?.setOnClickListener { showDatePicker() }
            datePickTv = findViewById(R.id.playback_pick_date_tv)
            datePickTv?.text = TimeUtils.date2String(queryDate, "yyyy-MM-dd")

            val localLp = preview_video_viewHolder?.layoutParams
            // The video view's height is the screen width times mRealRatio.
            if (localLp != null) localLp.height = (mLocalInfo.getScreenWidth() * mRealRatio).toInt()
        }

        mRealPlay?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                Log.d(getTAG(), "surfaceCreated")
                if (mEZPlayer != null) {
                    mEZPlayer!!.setSurfaceHold(holder)
                }
                mRealPlay = holder
                // Starts playback only when nothing has started yet (status 0). restartPreview
                // also does nothing until a recording with a file is selected.
                if (mStatus == 0) {
                    restartPreview()
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                Log.d(getTAG(), "surfaceChanged")
                if (mEZPlayer != null) {
                    mEZPlayer!!.setSurfaceHold(holder)
                }
                mRealPlay = holder
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                Log.d(getTAG(), "surfaceDestroyed")
                if (mEZPlayer != null) {
                    mEZPlayer!!.setSurfaceHold(null)
                }
                mRealPlay = null
            }
        })
        // Binds whatever holder exists now. If the surface already exists, the player gets it
        // without waiting for a callback.
        if (mEZPlayer != null) {
            mEZPlayer!!.setSurfaceHold(mRealPlay)
        }

        preview_title_bar?.let {
            it.updateBackgroundResource(com.jaltatia.smbcloudbizcommon.R.drawable.shape_title_bar_light)
            (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                // 不适配系统窗口时为状态栏留出空间
                topMargin = if (isFitSystemWindows()) {
                    0
                } else TPScreenUtil.getStatusBarHeight(it.context)
            }.apply { it.layoutParams = this }
            it.updateLeftImage(com.jaltatia.smbcloudbizcommon.R.drawable.tpfoundation_back_dark) {
                // Any recording in progress is finished before leaving, so its file is closed.
                stopRealPlayRecord()
                onBackPressed()
            }
            it.updateDividerVisibility(View.GONE)

            Log.d(getTAG(), "updateCenterText")
            it.updateCenterText(
                "回放",
                ContextCompat.getColor(it.context, com.jaltatia.smbcloudbizcommon.R.color.white)
            )
            it.updateCenterSubText(
                deviceName + "-" + deviceSerial,
                ContextCompat.getColor(it.context, com.jaltatia.smbcloudbizcommon.R.color.white)
            )
        }


        // In landscape the button rotates to portrait, otherwise to landscape. The rotation itself
        // comes back through onConfigurationChanged.
        full_screen?.setOnClickListener { requestedOrientation = if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
        snapshot?.setOnClickListener { snapShot() }

        preview_record?.setOnClickListener { record() }

        playback_playerStatus_retry_layout?.setOnClickListener { restartPreview() }

        speedBtn?.setOnClickListener {
            changeSpeed()
        }
        playback_setVolume_btn?.setOnClickListener {
            // Flips the stored sound setting, applies it to the player, then redraws the icon from
            // the same value.
            mLocalInfo.isSoundOpen = !mLocalInfo.isSoundOpen
            toggleVolume()
            updateVolumeView(mLocalInfo.isSoundOpen)
        }
        updateVolumeView(mLocalInfo.isSoundOpen)

        playback_toggle_btn?.setOnClickListener {
            resumeOrPause()
        }
        hd?.setOnClickListener {
            // Sends the new level to the view model and swaps the icon.
            changeQuality()
            updateQualityView()
        }
        updateStatusView()

        // Handles gestures on the video view. Zoom and drag are allowed only while playing, and
        // the pinch and drag work further depends on the device's zoom or PTZ support.
        mRealPlayTouchListener = object : CustomTouchListener() {
            private var hasZoomIn = false

            override fun canZoom(scale: Float): Boolean {
                LogUtil.d(getTAG(), "canZoom:scale=$scale")
                return if (mStatus != 3) {
                    false
                } else true

            }

            // Directions 0 to 3 are allowed only when the device and camera support PTZ. Any other
            // direction value, or a missing player or device info, returns false.
            override fun canDrag(direction: Int): Boolean {
                LogUtil.d(getTAG(), "canDrag:direction=$direction")
                if (mStatus != 3) {
                    return false
                } else if (mEZPlayer != null && mDeviceInfo != null) {
                    if (0 == direction || 1 == direction) {
                        if (EZBusinessTool.isSupportPTZ(mDeviceInfo, mCameraInfo)) {
                            return true
                        }
                    } else if (2 == direction || 3 == direction) {
                        if (EZBusinessTool.isSupportPTZ(mDeviceInfo, mCameraInfo)) {
                            return true
                        }
                    }
                }
                return false
            }

            override fun onSingleClick() {
                LogUtil.d(getTAG(), "onSingleClick:")
            }

            override fun onDoubleClick(v: View, e: MotionEvent) {
                LogUtil.d(getTAG(), "onDoubleClick:$e")
                changeZoomStatus(v, e)
            }

            override fun onZoom(scale: Float) {
                LogUtil.d(getTAG(), "onZoom:$scale")
                if (null != mEZPlayer && null != mDeviceInfo) {
                    if (EZBusinessTool.isSupportZoom(mDeviceInfo, mCameraInfo)) {
                        startZoom(scale)
                    }
                }
            }

            override fun onDrag(direction: Int, distance: Float, rate: Float) {
                LogUtil.d(getTAG(), "onDrag:$direction")
                if (mEZPlayer != null) {
                    startDrag(direction, distance, rate)
                }
            }

            override fun onEnd(mode: Int) {
                LogUtil.d(getTAG(), "onEnd:$mode")
                if (mEZPlayer != null) {
                    stopDrag(false)
                }
                if (null != mEZPlayer && null != mDeviceInfo) {
                    if (EZBusinessTool.isSupportZoom(mDeviceInfo, mCameraInfo)) {
                        stopZoom()
                    }
                }
            }

            // A scale of exactly 1 turns region display off. Any other scale shows curRect as part
            // of oRect.
            override fun onZoomChange(scale: Float, oRect: CustomRect, curRect: CustomRect) {
                LogUtil.d(getTAG(), "onZoomChange:$scale")
                try {
                    if (scale == 1f) {
                        mEZPlayer!!.setDisplayRegion(false, null, null)
                    } else {
                        mEZPlayer!!.setDisplayRegion(true, oRect, curRect)
                    }
                } catch (e: BaseException) {
                    e.printStackTrace()
                }

            }

            // A double tap alternates between zooming in on a half-width, half-height region
            // centred on the tap, and showing the full frame.
            private fun changeZoomStatus(v: View, e: MotionEvent) {
                LogUtil.d(getTAG(), "changeZoomStatus:$e")

                var beginX: Int
                var endX: Int
                var beginY: Int
                var endY: Int

                if (hasZoomIn) {
                    mEZPlayer!!.setDisplayRegion(-1, -1, -1, -1)
                } else {
                    // 选中区域， 也可以根据需要自己更改成其他的倍数

                    val xDis = e.x / v.width - 0.5
                    val yDis = e.y / v.height - 0.5

                    // The region spans from a quarter to three quarters of the width, shifted by
                    // the tap offset. For a 1920 wide video and a tap at the centre this gives 480
                    // to 1440; a tap at the left edge gives -480, which is clamped to 0 to 960.
                    beginX = (xDis * mVideoWidth + mVideoWidth / 4).toInt()
                    endX = (xDis * mVideoWidth + mVideoWidth / 4 * 3).toInt()

                    if (beginX < 0) {
                        beginX = 0
                        endX = mVideoWidth / 2
                    }

                    if (endX > mVideoWidth) {
                        endX = mVideoWidth
                        beginX = mVideoWidth / 2
                    }

                    beginY = (yDis * mVideoHeight + mVideoHeight / 4).toInt()
                    endY = (yDis * mVideoHeight + mVideoHeight / 4 * 3).toInt()

                    if (beginY < 0) {
                        beginY = 0
                        endY = mVideoHeight / 2
                    }

                    if (endY > mVideoHeight) {
                        endY = mVideoHeight
                        beginY = mVideoHeight / 2
                    }

                    mEZPlayer!!.setDisplayRegion(beginX, beginY, endX, endY)
                }
                // Flipped after each double tap, so the next double tap does the opposite.
                hasZoomIn = !hasZoomIn
            }
        }.apply {
            preview_video_viewHolder?.setOnTouchListener(this)
        }

        val playViewWidth = mLocalInfo.getScreenWidth()
        // In portrait the navigation bar height is taken off the available height; in landscape
        // the full height is used.
        val playViewHeight = if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
            mLocalInfo.getScreenHeight() - mLocalInfo.getNavigationBarHeight()
        else
            mLocalInfo.getScreenHeight()

        val lp = Utils.getPlayViewLp(
            1.0,
            mOrientation,
            mLocalInfo.getScreenWidth(),
            (mLocalInfo.getScreenWidth() * .5625f).toInt(),
            playViewWidth,
            playViewHeight
        )
        if (null != preview_video_viewHolder && null != mRealPlayTouchListener) {
            // Bounds the pinch scale at 4 within the play view size from getPlayViewLp.
            mRealPlayTouchListener!!.setSacaleRect(4f, 0, 0, lp!!.width, lp.height)
        }
    }


    /**
     * Restarts the selected recording from its record file and shows the loading state. Without a
     * selected item that has a file, nothing happens.
     */
    private fun restartPreview() {
        Log.d(getTAG(), "restartPreview")
        if (null != mCurrentVodDataSub?.getmEZDeviceRecordFile()) {
            if (mEZPlayer != null) {
                mEZPlayer!!.startPlayback(mCurrentVodDataSub?.getmEZDeviceRecordFile())
            }
            // A paused frame gives way to the restarted video.
            mCoverImage?.visibility = View.GONE
            updateResumePauseView(false)
            mStatus = 1
            playerShowLoading(0)
        }
    }

    /**
     * Playing resumes whenever the activity returns to the foreground, because onPause stops it.
     */
    override fun onResume() {
        super.onResume()
        Log.d(getTAG(), "onResume")
        restartPreview()
    }

    override fun onPause() {
        super.onPause()
        Log.d(getTAG(), "onPause")
        // stopRealPlay is skipped only in status 2; otherwise the stream stops in the background.
        if (mStatus != 2) {
            stopRealPlay()
        }
        updateStatusView()
        Log.d(getTAG(), "isRecording = $isRecording")
    }

    /**
     * The player is released and the traffic sampling stopped only when the activity is destroyed,
     * not on pause.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(getTAG(), "onDestroy")
        mEZPlayer?.release()
        trafficStatsRunnable.stop()
    }

    /**
     * Sets status 4 first, so updateStatusView treats the player as stopped, and ends any
     * recording before the stream stops.
     */
    private fun stopRealPlay() {
        Log.d(getTAG(), "stopRealPlay")
        mStatus = 4
        stopUpdateTimer()
        if (mEZPlayer != null) {
            stopRealPlayRecord()
            mEZPlayer!!.stopPlayback()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch that starts on the screen brings back the operation bar that
        // removeOperationRunnable hid.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            Log.d(getTAG(), "dispatchTouchEvent")
            if (null != playback_operation_layout && !playback_operation_layout!!.isShown) {
                playback_operation_layout!!.visibility = View.VISIBLE
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun playerShowLoading(loadingProcess: Int) {
        Log.d(getTAG(), "playerShowLoading")
        playback_playerStatus_retry_layout?.visibility = View.GONE
        vod_loading?.visibility = View.VISIBLE
    }

    /**
     * On failure the retry layout is shown with errorCodeText. Its click runs restartPreview. In
     * both cases the spinner is hidden.
     */
    private fun playerDismissLoading(success: Boolean, errorCodeText: String?) {
        Log.d(getTAG(), "playerDismissLoading success=$success errorCodeText=$errorCodeText")
        if (success) {
            Log.d(getTAG(), "playerDismissLoading")
            playback_playerStatus_retry_layout?.visibility = View.GONE
        } else {
            playback_playerStatus_retry_layout?.visibility = View.VISIBLE
            playback_playerStatus_failTips_tv?.text = errorCodeText
        }
        vod_loading?.visibility = View.GONE
    }

    /**
     * Rebuilds the control states from mStatus. Pause and resume need status 3 or 4; snapshot,
     * speed, record, full screen and volume need status 3.
     */
    private fun updateStatusView() {
        Log.d(getTAG(), "updateStatusView")
        val isStarted = mStatus == 3
        if (null != hd) {
            updateQualityView()
        }

        playback_toggle_btn?.apply {
            isViewEnable(
                this,
                mStatus == 4 || mStatus == 3
            )
            // Status 4 shows the play icon, any other status the pause icon.
            updateResumePauseView(mStatus == 4)
        }

        snapshot?.apply {
            isViewEnable(this, isStarted)
        }

        speedBtn?.apply {
            isViewEnable(this, isStarted)
        }

        preview_record?.apply {
            isViewEnable(this, isStarted)
        }

        full_screen?.apply {
            isViewEnable(this, isStarted)
        }

        playback_setVolume_btn?.apply {
            isViewEnable(this, isStarted)
        }
        playback_setVolume_btn?.apply {
            isViewEnable(
                this,
                isStarted
            )
            updateVolumeView(mLocalInfo.isSoundOpen)
        }

        // Reaching play status always clears the spinner and the retry view.
        if (isStarted) {
            playerDismissLoading(true, "")
        }
    }

    private fun toggleVolume() {
        Log.d(getTAG(), "toggleVolume")
        if (mLocalInfo.isSoundOpen) {

            mEZPlayer?.openSound()
        } else {
            mEZPlayer?.closeSound()
        }
    }

    private fun updateVolumeView(enableVolume: Boolean) {
        Log.d(getTAG(), "updateVolumeView")

        playback_setVolume_btn?.apply {
            if (enableVolume) {
                this.setImageResource(R.mipmap.voice_open)
            } else {
                this.setImageResource(R.mipmap.voice_close)
            }
        }
    }

    /**
     * Pauses by stopping the stream, not by pausing it. Status 4 means resume, any other status
     * means pause.
     */
    private fun resumeOrPause() {
        Log.d(getTAG(), "resumeOrPause")
        if (mStatus != 4) {// 正在播放则暂停
            // The current frame is captured before the stream stops and shown over the video, so
            // the view does not go blank while paused.
            mCoverImage?.setImageBitmap(mEZPlayer!!.capturePicture())
            mCoverImage?.visibility = View.VISIBLE
            stopRealPlay()
            updateResumePauseView(true)
            updateStatusView()
        } else {   // 已停止则恢复播放
            mStatus = 1
            restartPreview()
        }
    }

    private fun updateResumePauseView(isPause: Boolean) {
        Log.d(getTAG(), "updateResumePauseView")

        playback_toggle_btn?.apply {
            if (isPause) {
                this.setImageResource(R.mipmap.playing)
            } else {
                this.setImageResource(R.mipmap.pause)
            }
        }
    }

    private fun changeQuality() {
        Log.d(getTAG(), "changeQuality")

        // Alternates between two levels: fluent goes to HD, and any other level goes to fluent.
        if (mCurrentQulityMode.videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.videoLevel) {
            viewModel.setVideoLevel(
                deviceSerial!!,
                cameraNo!!,
                EZConstants.EZVideoLevel.VIDEO_LEVEL_HD
            )
            mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD // 标志位赋值
        } else {
            viewModel.setVideoLevel(
                deviceSerial!!,
                cameraNo!!,
                EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET
            )
            mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET // 标志位赋值
        }
    }

    private fun updateQualityView() {
        Log.d(getTAG(), "updateQualityView")
        if (mCurrentQulityMode.videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.videoLevel) {
            hd?.setImageResource(R.mipmap.sd)
        } else if (mCurrentQulityMode.videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.videoLevel) {
            hd?.setImageResource(R.mipmap.hd)
        } else if (mCurrentQulityMode.videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.videoLevel) {
            hd?.setImageResource(R.mipmap.hd)
        } else {
            hd?.setImageResource(R.mipmap.sd)
        }

    }

    private fun snapShot() {
        Log.d(getTAG(), "snapShot")
        // The whole capture runs inside the permission callback. When permission is denied only a
        // toast is shown.
        requestStoragePermission {
            if (!it) {
                showToast("无存储权限")
                return@requestStoragePermission
            }

            // 截图保存后通知媒体库扫描，使其出现在相册中
            try {
                val filePath = generateFilePath(".jpg")
                Log.d("PreviewActivity", "filePath=$filePath")
                // capturePicture takes the frame now on screen. Failures from capturing or saving
                // land in the catch below.
                EZUtils.saveCapturePictrue(filePath, mEZPlayer!!.capturePicture())
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(filePath),
                    null,
                    null
                )
                showToast("截图已经保存到相册")
            } catch (e: Exception) {
                showToast("抓图失败, 检查是否开启了硬件解码")
                e.printStackTrace()
            }
        }

    }

    /**
     * Toggles local recording. Stopping shows the saved toast, and starting records the stream
     * into a new mp4 file.
     */
    private fun record() {
        Log.d(getTAG(), "record")
        requestStoragePermission {
            if (!it) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            if (isRecording) { //关闭录像
                stopRealPlayRecord()
                record_img?.setImageResource(R.mipmap.record)
                preview_record_time_iv?.visibility = View.GONE //停止计时
                showToast("录像已经保存到相册") // 提示成功
            } else { //开始录像
                record_img?.setImageResource(R.mipmap.recording)

                // Names the file after the current epoch milliseconds, in the external cache
                // directory if one is available.
                val path = PathUtils.getCachePathExternalFirst() + "/" + System.currentTimeMillis() + ".mp4"
                // The download callback is set before recording starts, so it is in place for the
                // whole recording.
                mEZPlayer!!.setStreamDownloadCallback(VodRecordDownloadCallback(this))
                if (null != mEZPlayer && mEZPlayer!!.startLocalRecordWithFile(path)) {
                    isRecording = true
                    // Resetting the counter here makes the clock start at 00:00. The timer thread
                    // increments it only while isRecording is true.
                    mRecordSecond = 0
                    preview_record_time_iv?.visibility = View.VISIBLE
                    preview_record_time_iv?.text = "00:00"
                } else {
                    handleRecordFail()
                }
            }
        }
    }


    /**
     * Returns at once when nothing is recording, so the back button, pause and failure paths can
     * all call it.
     */
    private fun stopRealPlayRecord() {
        Log.d(getTAG(), "stopRealPlayRecord")
        if (!isRecording) return
        mEZPlayer?.stopLocalRecord()
        record_img?.setImageResource(R.mipmap.record)
        preview_record_time_iv?.visibility = View.GONE
        isRecording = false
    }

    private fun handleRecordFail() {
        Log.d(getTAG(), "handleRecordFail")
        showToast("录像失败")
        if (isRecording) {
            stopRealPlayRecord()
        }
        record_img?.setImageResource(R.mipmap.record)
    }

    private fun showDeviceTalkFragment() {
        Log.d(getTAG(), "showDeviceTalkFragment")

    }

    private fun showOperationDetailLayout(isShow: Boolean) {
        Log.d(getTAG(), "showOperationDetailLayout")
        playback_operation_layout?.visibility = if (isShow) View.GONE else View.VISIBLE

    }

    /**
     * Delays the hiding of the operation bar; only removeOperationRunnable is posted to it.
     */
    private val delayHandler = Handler(Looper.getMainLooper())
    private val removeOperationRunnable = Runnable {
        playback_operation_layout?.visibility = View.GONE

    }

    override fun statusBarColor(): Int {
        return com.jaltatia.smbcloudbizcommon.R.color.black_40
    }

    override fun navigationBarColor(): Int {
        return com.jaltatia.smbcloudbizcommon.R.color.black
    }

    override fun onBackPressed() {
        Log.d(getTAG(), "onBackPressed")
        // In landscape, back rotates to portrait instead of leaving the screen.
        if (isLandscape()) { // 横屏转竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else

            super.onBackPressed()
    }

    /**
     * Opens a date picker set to queryDate. Confirming it reloads the recordings for the new day.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        calendar.time = queryDate

        val dlg = DatePickerDialog(
            this,
            null,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        dlg.setCancelable(true)
        dlg.setTitle("请选择日期")
        dlg.setCanceledOnTouchOutside(true)

        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dialog, _ ->

            val f = dialog.javaClass.declaredFields
            var datePicker: DatePicker? = null
            for (field in f) {
                field.isAccessible = true
                if (field.name == "mDatePicker") {
                    try {
                        datePicker = field.get(dialog) as DatePicker
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            }
            if (datePicker != null) {
                datePicker.clearFocus()
                // Calendar.getInstance() keeps the current time of day; only the year, month and
                // day are replaced. DatePicker months count from 0, as Calendar.MONTH does.
                val c = Calendar.getInstance()
                c[Calendar.YEAR] = datePicker.year
                c[Calendar.MONTH] = datePicker.month
                c[Calendar.DAY_OF_MONTH] = datePicker.dayOfMonth

                queryDate = c.time
                datePickTv?.text = TimeUtils.date2String(queryDate, "yyyy-MM-dd")

                viewModel.searchLocalFile(deviceSerial!!, cameraNo!!, queryDate)
            }
        }

        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dialog, _ ->
            if (!isFinishing)
                dialog.dismiss()
        }

        dlg.show()

    }

    /**
     * Moves to the next rate in the SDK enum order and wraps to the first after the last. If the
     * current rate is not found, index stays 0 and the first rate is chosen.
     */
    private fun changeSpeed() {
        var index = 0
        for (i in EZConstants.EZPlaybackRate.values().indices) {
            if (EZConstants.EZPlaybackRate.values()[i].value == mEZPlaybackRate.value) {
                index = i + 1

                if (index == EZConstants.EZPlaybackRate.values().size) index = 0
                break
            }
        }
        if (EZConstants.EZPlaybackRate.values().size > index) {
            mEZPlaybackRate = EZConstants.EZPlaybackRate.values()[index]
        } else {
            mEZPlaybackRate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1
        }
        updateSpeedView()
        mEZPlayer?.setPlaybackRate(mEZPlaybackRate)

    }

    private fun updateSpeedView() {
        speedBtn?.apply {
            // Whole speeds show as x2 or similar. Slower speeds show the inverse, for example 0.25
            // becomes x1/4.
            val text = if (mEZPlaybackRate.speed >= 1) {
                "x" + mEZPlaybackRate.speed.toInt()
            } else {
                "x1/" + (1 / mEZPlaybackRate.speed).toInt()
            }
            this@VodActivity.findViewById<TextView>(R.id.playback_speed_text).text = text
        }
    }

    /**
     * Only tracks the scale of the current pinch; the player is not called here. Values above 1.01
     * count as zooming in.
     */
    private fun startZoom(scale: Float) {
        if (null == mEZPlayer) {
            return
        }

        // 当 mZoomScale > 1.01的时候， 表明图片放大， 反之则缩小
        // 当 val > 1.01的时候， 表明手势是要放大， 反之缩小
        // 当 mZoomScalae = 0 ， 表明当前是刚刚开始进行放大或者缩小

        val isOldZoomIn = mZoomScale > 1.01
        val isNewZoomIn = scale > 1.01

        // 放大或者缩小改变的时候， 先重置缩放比例
        if (mZoomScale != 0f && isOldZoomIn != isNewZoomIn) {
            mZoomScale = 0f
        }
        if (scale != 0f) { // 放大或者缩小
            if (mZoomScale == 0f) {
                mZoomScale = scale

            } else if (isOldZoomIn != isNewZoomIn) {
                mZoomScale = scale
            }
        }
    }

    fun stopDrag(control: Boolean) {
    }

    private fun stopZoom() {
        if (null == mEZPlayer) {
            return
        }
        if (mZoomScale != 0f) {// 结束本次缩放
            mZoomScale = 0f
        }
    }

    fun startDrag(direction: Int, distance: Float, rate: Float) {
    }


    fun getAdapter(): VodItemAdapter {
        return adapter
    }

    fun getMCurrentVodDataSub(): VodDataSub? {
        return mCurrentVodDataSub
    }

    fun getParentPosition(): Int {
        return parentPosition
    }

    fun getSubPosition(): Int {
        return subPosition
    }

    override fun isFitSystemWindows(): Boolean {
        return false
    }

    override fun needDarkFont(): Boolean {
        return false
    }

    fun setMCurrentVodDataSub(mCurrentVodDataSub: VodDataSub?) {
        this.mCurrentVodDataSub = mCurrentVodDataSub
    }

    fun setParentPosition(parentPosition: Int) {
        this.parentPosition = parentPosition
    }

    fun setSubPosition(subPosition: Int) {
        this.subPosition = subPosition
    }
}

/**
 * Starts the playback screen. These extra keys are the ones initData reads back.
 */
fun startVodActivity(activity: Activity, deviceSerial: String, cameraNo: Int, deviceName: String) {
    val intent = Intent(activity, VodActivity::class.java)
    intent.putExtra("deviceSerial", deviceSerial)
    intent.putExtra("deviceName", deviceName)
    intent.putExtra("cameraNo", cameraNo)
    activity.startActivity(intent)
}
