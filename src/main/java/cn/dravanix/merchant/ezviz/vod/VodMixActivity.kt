/*
 * Plays back five-minute clips for a store's entry records (CsrLog), sending each clip to one of
 * two player back ends depending on whether the selected device is flagged isEz or isTp. initData
 * reads the intent extras and asks the view model for devices and records. setCurrentDevice then
 * stops both players and either creates an EZPlayer bound to the SurfaceView or initialises
 * VMSPlayerManager, whose play-info, playback-list and capability requests lead on to startPlay.
 * EZ progress reaches the UI through handler messages and a one-second timer, and TP progress
 * through the manager's callbacks. Both back ends share beginTime, endTime, the seek bar and the
 * control views; mStatus tracks only the EZ player, while TP state is read from
 * playerManager.playerStatus.
 */
package cn.dravanix.merchant.ezviz.vod

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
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
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dravanix.merchant.R
import cn.dravanix.merchant.VideoEmitterModule
import cn.dravanix.merchant.ViewModelFactory
import cn.dravanix.merchant.ezviz.EZBusinessTool
import cn.dravanix.merchant.ezviz.EZUtils
import cn.dravanix.merchant.service.entity.CsrLog
import cn.dravanix.merchant.service.entity.Device
import cn.dravanix.merchant.tplink.player.generateFilePath
import cn.dravanix.merchant.tplink.player.isViewEnable
import cn.dravanix.merchant.tplink.player.requestStoragePermission
import cn.dravanix.merchant.util.TrafficStatsRunnable

import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.jaltatia.render.common.ScaleMode
import com.jaltatia.smbcloudbizcommon.TPScreenUtil
import com.jaltatia.smbcloudbizcommon.TPUtils
import com.jaltatia.smbcloudbizcommon.TitleBar
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.bean.PlaybackInfo
import com.jaltatia.smbdeveplatsdk.bean.PlayerAllStatus
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceCapabilityBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKModuleSpec
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKPlaybackScaleCapability
import com.jaltatia.smbdeveplatsdk.constant.Resolution
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKCommonUtils
import com.videogo.errorlayer.ErrorInfo
import com.videogo.exception.BaseException
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo
import com.videogo.util.LocalInfo
import com.videogo.util.LogUtil
import com.videogo.util.Utils
import com.videogo.widget.CustomRect
import com.videogo.widget.CustomTouchListener

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * 回放页面，支持萤石与 TP-Link 设备
 */
class VodMixActivity : CommonBaseActivity(), Handler.Callback {

    /**
     * Read from the intent in initData and put into CacheDoubleStaticUtils under "token"; nothing
     * else in this class reads it.
     */
    private var token: String? = null
    private var storeName: String? = null
    internal var storeId: String? = null
    private var title: String? = null
    /**
     * Epoch milliseconds from the "time" extra, 0 when absent; only a positive value moves
     * calendar and queryDate away from today.
     */
    internal var time: Long = 0
    /**
     * The record being played; its isSelected flag stays true while it is current and is cleared
     * when another record replaces it, so the list highlights one row.
     */
    var currentCsrLog: CsrLog? = null
    /**
     * The device whose sn and cameraNo setCurrentDevice actually uses; a device-list click assigns
     * it before calling setCurrentDevice.
     */
    var currentSelectedDevice: Device? = null
    /**
     * Assigning a non-null value runs setCurrentDevice again, which reads currentSelectedDevice
     * rather than the assigned value, so currentSelectedDevice has to be set first.
     */
    internal var currentDevice: Device? = null
        set(value) {
            field = value
            value?.let { setCurrentDevice(it) }
        }
    internal var list: RecyclerView? = null //录像记录
    internal var deviceListView: RecyclerView? = null //设备列表
    internal var empty: View? = null
    internal var loading: View? = null
    /**
     * Adapter index of currentCsrLog, used to scroll the record list back to it after each rebind.
     */
    var currentPosition = 0
    private var selectDateView: View? = null//日历

    /**
     * Index of currentSelectedDevice in deviceItemAdapter; a click on the same index is ignored.
     */
    var currentSelectedDevicePosition = 0

    /**
     * Measures this process's traffic and reports a speed string, which the callback set in
     * initData writes into the loading label; started in initData and stopped in onDestroy.
     */
    private val trafficStatsRunnable = TrafficStatsRunnable(false, Process.myUid())

    /**
     * Main-thread handler used only to hide the control overlay five seconds after playback
     * starts.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

    // View
    private var videoViewHolder: ViewGroup? = null
    private var beginTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var preview_title_bar: TitleBar? = null

    //SurfaceView 视频源
    internal var preview_video_viewHolder: SurfaceView? = null
    internal var preview_record_time_iv: TextView? = null
    private var full_screen: View? = null
    private var preview_record: View? = null
    private var playback_operation_layout: View? = null
    private var snapshot: View? = null
    private var speedBtn: View? = null
    private var peifu: View? = null
    private var vod_loading: View? = null
    private var playback_setVolume_btn: ImageView? = null
    private var playback_toggle_btn: ImageView? = null
    private var hd: ImageView? = null
    private var record_img: ImageView? = null
    private var datePickTv: TextView? = null

    private var playback_playerStatus_loading_tv: TextView? = null
    private var playback_playerStatus_failTips_tv: TextView? = null
    private var playback_playerStatus_retry_layout: View? = null
    private var progressSeekbar: SeekBar? = null

    /**
     * Clip window in epoch milliseconds; startPlay sets the end to the begin plus 300000 (five
     * minutes), and the seek bar maps its 0..1000 range onto this span.
     */
    private var beginTime: Long = 0
    private var endTime: Long = 0

    /**
     * True only while an EZ local recording runs; TP recording is tracked by
     * playerManager.isRecording instead.
     */
    private var isRecording = false
    /**
     * Hides the control overlay; it is posted five seconds after playback starts, and the next
     * touch-down in dispatchTouchEvent shows the overlay again.
     */
    private val removeOperationRunnable = Runnable {
        if (playback_operation_layout != null) {
            playback_operation_layout!!.visibility = View.GONE
        }
    }
    /**
     * Main-looper handler whose callback is this activity, so EZPlayer messages and the timer's
     * message 200 arrive in handleMessage on the UI thread.
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper(), this)

    /**
     * Consulted by the touch listener for PTZ and zoom support; starts as an empty bean.
     */
    internal var mDeviceInfo: EZDeviceInfo = EZDeviceInfo()
    internal var mCameraInfo: EZCameraInfo = EZCameraInfo()

    private var deviceSerial: String? = null
    private var cameraNo: Int? = null
    private var mEZPlayer: EZPlayer? = null
    internal var mLocalInfo: LocalInfo = LocalInfo.getInstance()
    private var mRealPlay: SurfaceHolder? = null
    private var mCoverImage: ImageView? = null
    private var mRealPlayTouchListener: CustomTouchListener? = null
    /**
     * Video size in pixels that the double-tap zoom divides into a half-size display window.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    /**
     * Last pinch scale kept by startZoom, or 0 when no zoom gesture is being tracked.
     */
    private var mZoomScale = 0f

    /**
     * 播放状态：1 开始播放，3 回放中，4 已停止
     */
    private var mStatus = 0
    /**
     * Seconds of the current EZ recording; the timer task counts it up and record() resets it to 0
     * when recording starts.
     */
    private var mRecordSecond = 0

    /**
     * One-second UI refresh for EZ playback, created by startUpdateTimer and cancelled by
     * stopUpdateTimer.
     */
    private var mUpdateTimer: Timer? = null
    private var mUpdateTimerTask: TimerTask? = null

    /**
     * Local copy of the EZ quality level; changeQuality flips it between HD and FLUNET and
     * updateQualityView draws it.
     */
    private var mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD//当前视频质量

    internal var mOrientation: Int = Configuration.ORIENTATION_PORTRAIT
    /**
     * Height-to-width ratio of the portrait video area: 9/16 = 0.5625, so a 1080-pixel-wide screen
     * gets a 607-pixel-high player.
     */
    internal var mRealRatio = (9 / 16f)
    /**
     * Applied to the EZPlayer again each time playback succeeds, because startPlayback is not
     * given a rate.
     */
    private var mEZPlaybackRate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1//当前回放倍速

    internal lateinit var viewModel: VodMixViewModel

    /**
     * Day whose records are loaded; it defaults to now and is set from the time extra or the date
     * picker.
     */
    private var queryDate: Date = Date()

    val adapter: CsrLogItemAdapter = CsrLogItemAdapter()

    val deviceItemAdapter: DeviceItemAdapter = DeviceItemAdapter()

    /**
     * TP player, tied to the SDK lifecycle scope for this activity; it is stopped on every device
     * or record switch and released in onDestroy.
     */
    private val playerManager = VMSPlayerManager(SMBCloudSDKContext.getLifecycleScope(this))

    /**
     * Replaced when reqGetTotalCapability succeeds; its moduleSpec drives the fisheye layout and
     * speed support.
     */
    private var deviceCapability = SMBCloudSDKDeviceCapabilityBean()
    /**
     * Speeds the TP device supports, copied in onGetDeviceInfo; changeSpeed cycles through them.
     */
    private val scaleCapabilityList = ArrayList<SMBCloudSDKPlaybackScaleCapability>()
    /**
     * Latest page of TP recordings; its userId goes to startPlayback and its video count picks the
     * finish message.
     */
    private var playbackInfo = PlaybackInfo()
    /**
     * GMT+8 calendar holding the selected day; getCurrentDateStamp resets it to midnight, and
     * onPlayTimeUpdate reads its date to filter timestamps.
     */
    private var calendar = TPUtils.getCalendarInGMT8()
    private var deviceBean = SMBCloudSDKDeviceBean()
    /**
     * Page size for the TP playback list: page n requests indices 99*(n-1) to 99*n, so page 2 asks
     * for 99 to 198.
     */
    private val DEFAULT_END_IDX = 99 // 默认每一页请求数据的请求条数
    private var page = 1    // page
    /**
     * TP speed as a fraction, starting at 1/1; changeSpeed advances it and startPlayback passes it
     * on.
     */
    private var speedNumerator = 1
    private var speedDenominator = 1
    private var streamUrl = ""
    /**
     * Carries each playback-list response (error code, info) to searchVideoObserver, which is
     * registered with this activity as owner.
     */
    private val searchVideoLiveData = MutableLiveData<Pair<Int, PlaybackInfo>>()
    /**
     * Handles one page. A page with more than 99 videos requests the next page, a shorter
     * non-empty page starts the current record, and an empty one marks the search as finished with
     * status 4. In every case, including a failed request, it ends by pushing the manager's
     * current status through the status callback so the UI refreshes.
     */
    private val searchVideoObserver = Observer<Pair<Int, PlaybackInfo>> { pair ->
        LogUtils.d("TpPlayerView cloudReqGetPlaybackList result=${TPUtils.toJson(pair)}")
        if (SMBCloudSDKContext.isRequestSuccess(pair.first)) {  // 搜索时间段内的视频成功
            playbackInfo = pair.second  // 设置设备回放录像信息
            if (playbackInfo.videos.size > DEFAULT_END_IDX) {   // videos 中的数据达到一页最多条数
                page += 1   // 页码数 +1
                cloudReqGetPlaybackList()   // 继续获取这个时间段录像的加载下一页数据
            } else if (playbackInfo.videos.size > 0) {
                LogUtils.d("TpPlayerView searchVideoObserver 加载最后一页 = ")  // 没有更多数据
                // currentCsrLog must already be chosen from the record list for the last page to
                // start playback; otherwise a toast asks the user to leave and retry.
                currentCsrLog?.let { startPlay(it, currentPosition) } ?: showToast("数据异常，请退出重试")
            } else {    // 无数据
                LogUtils.d("TpPlayerView searchVideoObserver 无录像")  // 没有更多数据
                // Flags that the search found nothing, which makes a later status 5 or 6 read the
                // finish reason as an error code.
                playerManager.isSearchingVideoBeforePlay = true
                playerManager.playerStatus4SearchVideo.channelStatus = 4
                playerManager.playerStatus4SearchVideo.channelFinishCode = pair.first
            }
        }
        playerManager.playStatusCallback?.let { it.onStatusChange(playerManager.playerStatus) }

    }

    /**
     * The view model must exist before initData, which starts collecting its state and sends the
     * device and record requests; initView then binds views using the queryDate that initData may
     * have changed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_mix)
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(VodMixViewModel::class.java)
        initData()
        initView()
    }

    /**
     * Collects view state only while the activity is at least STARTED; collection is cancelled on
     * stop and starts again on the next start.
     */
    private fun collectState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectViewState()
            }
        }
    }

    /**
     * Switches playback to currentSelectedDevice, taking serial and camera number from that field
     * rather than from the argument. Before choosing a back end it stops the EZ player and its
     * timer, pauses and stops the TP player and releases the previous EZPlayer. Both branches need
     * storeId, serial and camera number; without them only a toast is shown.
     */
    fun setCurrentDevice(device: Device) {
        LogUtils.d("setCurrentDevice:$device")
        deviceSerial = currentSelectedDevice?.sn
        cameraNo = currentSelectedDevice?.cameraNo
        updateTitle()
        //Stop monitor
        stopRealPlay()
        updateStatusView()
        if (playerManager.playerStatus.isPlaying) {
            playerManager.pause()
        }
        playerManager.stop()
        mEZPlayer?.release()
        deviceItemAdapter.notifyDataSetChanged()
        deviceListView?.scrollToPosition(currentSelectedDevicePosition)
        if (currentSelectedDevice?.isEz == true &&
            storeId != null && deviceSerial != null && cameraNo != null
        ) {
            preview_video_viewHolder?.visibility = View.VISIBLE
            videoViewHolder?.visibility = View.GONE
            //创建
            mEZPlayer =
                EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo!!)
            mEZPlayer!!.setHandler(mHandler)
            mEZPlayer?.setSurfaceHold(mRealPlay)
            viewModel.getDeviceInfo(deviceSerial!!, cameraNo!!)
            // Replays the selected record on the new device, or the first record when none is
            // selected; with no records nothing starts until records arrive.
            currentCsrLog?.let {
                startPlay(it, currentPosition)
            }?:let {
                if (adapter.data.isNotEmpty()) {
                    currentPosition = 0
                    startPlay(adapter.data[0], currentPosition)
                }
            }
        } else if (currentSelectedDevice?.isTp == true &&
            storeId != null && deviceSerial != null && cameraNo != null
        ) {
            mCoverImage?.visibility = View.GONE
            preview_video_viewHolder?.visibility = View.GONE
            videoViewHolder?.visibility = View.VISIBLE

            // Fills the device bean from the store name, serial and camera number for
            // playerManager.init; callbacks are registered next because the reqGetPlayInfo chain
            // reports through them.
            deviceBean.deviceStatus = 1
            deviceBean.deviceName = storeName ?: ""
            deviceBean.qrCode = deviceSerial!!
            deviceBean.channelId = cameraNo!!

            playerManager.init(deviceBean)
            initCallback()
            // Starts the chain reqGetPlayInfo, then onGetPlayInfo, then the playback-list and
            // capability requests; playback begins from searchVideoObserver once the last page
            // arrives.
            reqGetPlayInfo()
        } else {
            showToast("数据异常，请联系售后技术处理")
        }
    }

    /**
     * Shows the list or the empty view according to adapter.data and hides the loading view; it
     * returns at once in landscape, where initView binds none of these views, and an empty list
     * also resets the adapter to a new empty list.
     */
    fun updateRecordView() {
        if (isLandscape()) {
            return
        }
        if (adapter.data.isNotEmpty()) {
            empty!!.visibility = View.GONE
            list!!.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        } else {
            adapter.setNewInstance(ArrayList<CsrLog>())
            adapter.notifyDataSetChanged()
            empty!!.visibility = View.VISIBLE
            list!!.visibility = View.GONE
        }
        loading!!.visibility = View.GONE
    }

    /**
     * Selects the record, derives the five-minute window from its createdAt text and starts the
     * back end for the selected device. Example: a createdAt parsed as 02:00:00 gives beginTime
     * 10:00:00 and endTime 10:05:00. If parsing throws, the exception is swallowed and the
     * previous beginTime and endTime stay in use.
     */
    private fun startPlay(csrLog: CsrLog, pos: Int) {
        currentCsrLog?.isSelected = false
        currentCsrLog = csrLog
        csrLog.isSelected = true
        currentPosition = pos
        list?.scrollToPosition(pos)
        try {
            // The trailing Z is matched as a literal, so the text is parsed in the device's
            // default time zone before the eight-hour shift.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(csrLog.createdAt)
            val instance = Calendar.getInstance()
            instance.time = date
            // 记录时间换算到东八区
            instance.set(Calendar.HOUR, instance.get(Calendar.HOUR) + 8)
            beginTime = instance.timeInMillis
            // 每条记录回放 5 分钟
            endTime = beginTime + 300000
            beginTimeView!!.text = TimeUtils.millis2String(beginTime, "HH:mm:ss")
            endTimeView!!.text = TimeUtils.millis2String(endTime, "HH:mm:ss")
            LogUtils.d("startPlay 开始回放 beginTime= ${TimeUtils.millis2String(beginTime)} endTime=${TimeUtils.millis2String(endTime)}")
        } catch (e: Exception) {
        }
        // Status 1 marks the EZ player as starting, and handleMessage moves it to 3 on success;
        // the window is handed over as GMT+8 calendars.
        if (currentSelectedDevice?.isEz == true) {
            mStatus = 1
            val startCalendar = TPUtils.getCalendarInGMT8()
            startCalendar.timeInMillis = beginTime
            val endCalendar = TPUtils.getCalendarInGMT8()
            endCalendar.timeInMillis = endTime
            progressSeekbar!!.isEnabled = true
            mEZPlayer!!.startPlayback(startCalendar, endCalendar)
        } else if (currentSelectedDevice?.isTp == true) {
            // Refreshes the buttons from the TP status, then asks the manager to play the window
            // at the current speed.
            updateStatusView(playerManager.playerStatus)
            startPlayback()
        }
        // Both branches end on the loading view, which is hidden by the EZ result message or by
        // the TP status callback.
        updateStatusView()
        playerShowLoading(0)
    }

    /**
     * Binds both lists. A record click deselects the old record, stops both players and plays the
     * clicked one, and a click on the empty view clears the data and reloads the day's records.
     * The footer is added only once, because initView runs again after every rotation.
     */
    private fun setupRecyclerView() {
        LogUtils.d("setupRecyclerView")
        setupDeviceRecyclerView()
        list?.let { it.layoutManager = LinearLayoutManager(it.context) }
        list?.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            currentCsrLog?.isSelected = false
            val log = adapter.data[position]
            currentCsrLog = log
            log.isSelected = true
            currentPosition = position
            adapter.notifyDataSetChanged()
            stopRealPlay()
            playerManager.stop()
            startPlay(currentCsrLog!!, currentPosition)
        }
        adapter.animationEnable = true
        empty?.setOnClickListener {
            adapter.data.clear()
            if (storeId != null) {
                viewModel.getCsrLogs(storeId!!, queryDate)
            }
        }
        adapter.notifyDataSetChanged()
        if (!adapter.hasFooterLayout()) {
            val view = layoutInflater.inflate(R.layout.footer_view, list, false)
            adapter.addFooterView(view)
        }
        list?.scrollToPosition(currentPosition)
    }

    /**
     * Horizontal device strip, made visible here only when devices are already loaded.
     */
    private fun setupDeviceRecyclerView() {
        LogUtils.d("setupDeviceRecyclerView")
        deviceListView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
        }
        deviceListView?.adapter = deviceItemAdapter
        if (deviceItemAdapter.data.isNotEmpty()) deviceListView?.visibility = View.VISIBLE
        deviceItemAdapter.setOnItemClickListener { _, view, position ->
            LogUtils.d("setupDeviceRecyclerView position=$position currentSelectedDevicePosition=$currentSelectedDevicePosition")
            // A click on a different device moves the selection, stops both players and calls
            // setCurrentDevice, then disables the clicked item for 3000 ms so quick repeat taps
            // cannot start another switch.
            if (position != currentSelectedDevicePosition) {
                currentSelectedDevice?.isSelected = false
                val device = deviceItemAdapter.data[position]
                currentSelectedDevice = device
                currentSelectedDevicePosition = position
                device.isSelected = true
                deviceItemAdapter.notifyDataSetChanged()
                stopRealPlay()
                playerManager.stop()
                setCurrentDevice(currentSelectedDevice!!)
                // 切换后短时间内禁止再次点击
                view.isClickable = false
                view.isEnabled = false
                view.postDelayed({
                    view.isClickable = true
                    view.isEnabled = true
                }, 3000)
            }
        }
        deviceItemAdapter.animationEnable = true
        deviceItemAdapter.notifyDataSetChanged()
        deviceListView?.scrollToPosition(currentSelectedDevicePosition)
    }

    /**
     * Handles rotation in place: the layout is inflated again and initView rebinds every view
     * field. For a TP device whose callbacks are already set, the callbacks are registered again,
     * the manager's video view is attached to the new container and the current status is replayed
     * so the buttons match. Otherwise the EZ surface is shown, and its new surface reaches the
     * player through the surface callbacks.
     */
    override fun onConfigurationChanged(newConfig: Configuration) { //切换横屏监听
        mOrientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        setContentView(R.layout.activity_vod_mix)
        initView()
        if (currentSelectedDevice?.isTp == true && playerManager.playStatusCallback != null) {
            initCallback()
            preview_video_viewHolder?.visibility = View.GONE
            videoViewHolder?.visibility = View.VISIBLE

            playerManager.addVideoViewSafely(videoViewHolder!!)
            // update status
            playerManager.playerStatus.let {
                playerManager.playStatusCallback!!.onStatusChange(it)
            }
        } else {
            preview_video_viewHolder?.visibility = View.VISIBLE
            videoViewHolder?.visibility = View.GONE
        }
    }

    /**
     * Reads the intent extras and moves the query day to the time extra when one is given. It then
     * starts state collection, requests the devices and that day's records, and starts the traffic
     * meter whose text fills the loading label.
     */
    private fun initData() {
        token = intent.getStringExtra("token")
        storeName = intent.getStringExtra("storeName")
        storeId = intent.getStringExtra("storeId")
        title = intent.getStringExtra("title")
        time = intent.getLongExtra("time", 0)
        LogUtils.i("initData: title=$title storeName=$storeName  storeId=$storeId time=$time")
        if (time > 0) {
            calendar.setTime(Date(time))
            queryDate = calendar.getTime()
        }
        CacheDoubleStaticUtils.put("token", token)
        collectState()
        viewModel.getDevices(storeId)
        viewModel.getCsrLogs(storeId, queryDate)

        // traffic status
        trafficStatsRunnable.callback = object : TrafficStatsRunnable.TrafficStatsCallback {
            override fun onResult(speedValue: String) {
                playback_playerStatus_loading_tv?.text = speedValue
            }
        }
        trafficStatsRunnable.reset()
        trafficStatsRunnable.start()
    }

    /**
     * Receives message 200 from the update timer and the EZPlayer playback results; every message
     * ends in updateStatusView, and returning false lets the Handler's own handleMessage run as
     * well.
     */
    override fun handleMessage(msg: Message): Boolean {
        LogUtils.i("handleMessage:${msg.what}")
        when (msg.what) {
            // 定时刷新播放界面
            200 -> updateRealPlayUI()
            // 回放成功
            EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_SUCCUSS -> {
                // On success: mark the player as playing, hide loading, apply the sound setting,
                // hide the controls after 5 s, start the one-second UI timer and apply the chosen
                // rate again.
                mStatus = 3
                playerDismissLoading(true, "")
                toggleVolume()
                delayHandler.removeCallbacks(removeOperationRunnable)
                delayHandler.postDelayed(removeOperationRunnable, 5000)
                startUpdateTimer()
                mEZPlayer?.setPlaybackRate(mEZPlaybackRate)
            }

            // 回放失败
            EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL -> {
                // The failure message carries an ErrorInfo, whose description and bracketed code
                // are shown in the retry layout.
                var errorInfo = msg.obj as ErrorInfo
                playerDismissLoading(false, errorInfo.description + " [" + errorInfo.errorCode + "]")
            }
        }
        updateStatusView()
        return false
    }

    /**
     * Also drops any queued message 200, so no refresh runs after the timer is cancelled.
     */
    private fun stopUpdateTimer() {
        mHandler!!.removeMessages(200)
        if (mUpdateTimer != null) {
            mUpdateTimer!!.cancel()
            mUpdateTimer = null
        }

        if (mUpdateTimerTask != null) {
            mUpdateTimerTask?.cancel()
            mUpdateTimerTask = null
        }
    }

    /**
     * Starts the timer over: it fires at once and then every 1000 ms on the Timer's own thread,
     * counts recording seconds there and posts message 200 so the UI work runs on the main thread.
     */
    private fun startUpdateTimer() {
        stopUpdateTimer()

        mUpdateTimer = Timer()
        mUpdateTimerTask = object : TimerTask() {
            override fun run() {
                if (mEZPlayer != null && isRecording) {
                    mRecordSecond++
                }

                if (mHandler != null) {
                    mHandler!!.sendEmptyMessage(200)
                }
            }
        }

        mUpdateTimer!!.schedule(mUpdateTimerTask, 0, 1000)
    }


    /**
     * While playing, shows the OSD time and maps it onto the 0..1000 seek bar as (osd - beginTime)
     * * 1000 / (endTime - beginTime); 150000 ms into a 300000 ms window gives 500. Without a
     * player or an OSD time, the label shows the time for 0 ms and the progress is 0.
     */
    private fun updateRealPlayUI() {
        Log.d(getTAG(), "updateRealPlayUI")
        if (isRecording) {
            updateRecordTime()
        }

        if (mStatus == 3) {
            var seekDuration = 0L

            if (beginTimeView != null) {
                val osdTime = if (mEZPlayer != null) mEZPlayer!!.getOSDTime() else null
                val osdMillis = if (mEZPlayer != null && osdTime != null) {
                    osdTime.timeInMillis
                } else {
                    0
                }
                beginTimeView!!.text = TimeUtils.millis2String(osdMillis, "HH:mm:ss")
            }

            val osdTime = if (mEZPlayer != null) mEZPlayer!!.getOSDTime() else null
            if (mEZPlayer != null && osdTime != null) {
                seekDuration = (osdTime.timeInMillis - beginTime) * 1000
            }
            val timeRange = endTime - beginTime
            val seekPos = seekDuration / timeRange
            progressSeekbar?.progress = seekPos.toInt()
        }
    }

    /**
     * Formats the EZ recording time as mm:ss after dropping whole hours: 3725 seconds leaves 125,
     * shown as 02:05.
     */
    private fun updateRecordTime() {
        val seconds = mRecordSecond % 3600
        val minute = seconds / 60
        val second = seconds % 60
        val recordTime = String.format("%02d:%02d", minute, second)

        if (preview_record_time_iv != null) {
            preview_record_time_iv!!.text = recordTime
        }
    }

    /**
     * Styles the title bar; because isFitSystemWindows returns false, its top margin is the
     * status-bar height. The back arrow stops any EZ recording before onBackPressed, and the
     * subtitle joins the store name and the serial.
     */
    private fun updateTitle() {
        if (preview_title_bar != null) {
            preview_title_bar!!.updateBackgroundResource(com.jaltatia.smbcloudbizcommon.R.drawable.shape_title_bar_light)
            val layoutParams = preview_title_bar!!.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = if (isFitSystemWindows) 0
            else TPScreenUtil.getStatusBarHeight(preview_title_bar!!.getContext())
            preview_title_bar!!.layoutParams = layoutParams
            preview_title_bar!!.updateLeftImage(
                com.jaltatia.smbcloudbizcommon.R.drawable.tpfoundation_back_dark,
                View.OnClickListener {
                    stopRealPlayRecord()
                    onBackPressed()
                })
            preview_title_bar!!.updateDividerVisibility(View.GONE)
            Log.d(getTAG(), "updateCenterText")
            preview_title_bar!!.updateCenterText(
                title ?: "进出记录", ContextCompat.getColor(
                    preview_title_bar!!.getContext(), com.jaltatia.smbcloudbizcommon.R.color.white
                )
            )
            preview_title_bar!!.updateCenterSubText(
                "${storeName}-${deviceSerial}", ContextCompat.getColor(
                    preview_title_bar!!.getContext(), com.jaltatia.smbcloudbizcommon.R.color.white
                )
            )
        }
    }

    /**
     * Binds every view and listener for the current layout; it is called from onCreate and again
     * after each rotation, so everything in it must tolerate being repeated.
     */
    private fun initView() {
        Log.d(getTAG(), "initView")
        // Screen size is stored first because the portrait video height and the play-view rect
        // below read it back.
        mLocalInfo.setScreenWidthHeight(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        playback_operation_layout = findViewById(R.id.playback_operation_layout)
        preview_video_viewHolder = findViewById(R.id.preview_video_viewHolder)
        videoViewHolder = findViewById(R.id.playback_video_viewHolder)
        preview_title_bar = findViewById(R.id.playback_title_bar)
        full_screen = findViewById(R.id.full_screen)
        playback_playerStatus_retry_layout =
            findViewById(R.id.playback_playerStatus_retry_layout)
        peifu = findViewById(R.id.peifu_btn)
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
        playback_playerStatus_loading_tv =
            findViewById(R.id.playback_playerStatus_loading_tv)
        record_img = findViewById(R.id.record_img)
        preview_record_time_iv = findViewById(R.id.record_time_iv)

        mRealPlay = preview_video_viewHolder?.holder
        progressSeekbar = findViewById(R.id.progress_seekbar)
        progressSeekbar?.progress = 0
        // Progress runs from 0 to 1000 across the clip window; here seeking is enabled only for EZ
        // status 3 or 4, and the TP callback enables it when playback reaches status 2.
        progressSeekbar?.max = 1000
        progressSeekbar?.isEnabled = mStatus == 3 || mStatus == 4
        progressSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Maps progress back to a time: each step is (endTime - beginTime) / 1000 ms, which is
            // 300 ms for a five-minute clip, so progress 500 seeks to beginTime + 150000. An EZ
            // seek shows loading again until the success message, while a TP seek goes straight to
            // the manager.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (currentSelectedDevice?.isEz == true) {
                    val stepMillis: Long = (endTime - beginTime) / 1000

                    val seekTime: Long = beginTime + (seekBar.progress * stepMillis)
                    val calendar = TPUtils.getCalendarInGMT8()
                    calendar.time = Date(seekTime)
                    mEZPlayer!!.seekPlayback(calendar)
                    mStatus = 1
                    playerShowLoading(0)
                } else if (currentSelectedDevice?.isTp == true) {
                    val stepMillis: Long = (endTime - beginTime) / 1000
                    val seekTime: Long = beginTime + (seekBar.progress * stepMillis)
                    playerManager.seekTime(seekTime)
                }
            }
        })

        beginTimeView = findViewById(R.id.begin_time_tv)
        endTimeView = findViewById(R.id.end_time_tv)
        beginTimeView?.text = TimeUtils.millis2String(beginTime, "HH:mm:ss")
        endTimeView?.text = TimeUtils.millis2String(endTime, "HH:mm:ss")
        // Only the portrait layout has the record list, device strip, date picker and peifu
        // button, so they are bound only here.
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            selectDateView = findViewById(R.id.selete_date_ll)
            list = findViewById(R.id.list)
            deviceListView = findViewById(R.id.device_list_view)
            empty = findViewById(R.id.empty)
            loading = findViewById(R.id.loading)
            setupRecyclerView()
            selectDateView?.setOnClickListener {
                showDatePicker()
            }
            datePickTv = findViewById(R.id.playback_pick_date_tv)
            datePickTv?.text = TimeUtils.date2String(queryDate, "yyyy-MM-dd")

            var layoutParams = preview_video_viewHolder?.getLayoutParams()
            // Sets the surface height to the screen width times 9/16.
            layoutParams?.height = (mLocalInfo.getScreenWidth() * (mRealRatio)).toInt()


            // Sends "peifuEvent" to the React Native side, with createdAt formatted as yyyy-MM-dd
            // HH:mm:ss when the record has a createdTime, then closes this screen; it needs a
            // current React context.
            peifu?.setOnClickListener {
                val params = Arguments.createMap()
                if (currentCsrLog?.createdTime != null) {
                    params.putString(
                        "createdAt", TimeUtils.date2String(
                            Date(currentCsrLog?.createdTime ?: 0L), "yyyy-MM-dd HH:mm:ss"
                        )
                    )
                }
                val reactContext: ReactApplicationContext = (this
                    .applicationContext as ReactApplication)
                    .reactNativeHost
                    .reactInstanceManager
                    .currentReactContext as ReactApplicationContext

                val eventEmitter = VideoEmitterModule(reactContext)
                eventEmitter.sendEvent("peifuEvent", params)
                finish()
            }
        }
        // Keeps mRealPlay and the EZPlayer pointed at the live surface, and surfaceDestroyed
        // detaches it; a new surface calls restartPreview only while mStatus is still 0, meaning
        // nothing has played yet.
        mRealPlay?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                Log.d(getTAG(), "surfaceCreated")
                if (mEZPlayer != null) {
                    mEZPlayer!!.setSurfaceHold(holder)
                }
                mRealPlay = holder
                if (mStatus == 0) {
                    restartPreview()
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder, format: Int, width: Int, height: Int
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

        // Hands the new layout's holder to a player that already exists, without waiting for
        // surfaceCreated.
        mEZPlayer?.setSurfaceHold(mRealPlay)

        updateTitle()
        // Changing the requested orientation leads to onConfigurationChanged, which rebuilds the
        // layout.
        full_screen?.setOnClickListener {
            requestedOrientation = if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        snapshot?.setOnClickListener {
            snapShot()
        }
        preview_record?.setOnClickListener({
            record()
        })
        playback_playerStatus_retry_layout?.setOnClickListener {
            restartPreview()
        }

        speedBtn?.setOnClickListener {
            changeSpeed()
        }

        // EZ flips the stored sound preference and applies it, while TP flips the manager's volume
        // and updates the icon through onVolumeChange.
        playback_setVolume_btn?.setOnClickListener {
            if (currentSelectedDevice?.isEz == true) {
                mLocalInfo.isSoundOpen = !mLocalInfo.isSoundOpen
                toggleVolume()
                updateVolumeView(mLocalInfo.isSoundOpen)
            }
            if (currentSelectedDevice?.isTp == true) {
                toggleVolumeTp()
            }
        }
        updateVolumeView(mLocalInfo.isSoundOpen)
        playback_toggle_btn?.setOnClickListener {
            if (currentSelectedDevice?.isEz == true) {
                resumeOrPause()
            }
            if (currentSelectedDevice?.isTp == true) {
                resumeOrPauseTp()
            }
        }
        // Quality switching exists only for EZ devices.
        hd?.setOnClickListener {
            if (currentSelectedDevice?.isEz == true) {
                changeQuality()
                updateQualityView()
            }
        }
        updateStatusView()
        // Gesture handling for the EZ surface: zoom and drag are offered only while mStatus is 3,
        // drag also needs PTZ support for directions 0 to 3, and a double tap toggles a digital
        // zoom region.
        mRealPlayTouchListener = object : CustomTouchListener() {
            private var hasZoomIn: Boolean = false
            override fun canZoom(scale: Float): Boolean {
                LogUtil.d(getTAG(), "canZoom:scale=$scale")
                return mStatus == 3
            }

            override fun canDrag(direction: Int): Boolean {
                LogUtil.d(getTAG(), "canDrag:direction=$direction")
                if (mStatus != 3) {
                    return false
                }

                if (mEZPlayer != null && mDeviceInfo != null) {
                    if (direction == 0 || 1 == direction) {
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
                if (mEZPlayer != null) {
                    if ((mDeviceInfo != null)) {
                        if (EZBusinessTool.isSupportZoom(mDeviceInfo, mCameraInfo)) {
                            startZoom(scale)
                        }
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
                //停止移动
                if (mEZPlayer != null) {
                    stopDrag(false)
                }
                if (mEZPlayer != null) {
                    if ((mDeviceInfo != null)) {
                        if (EZBusinessTool.isSupportZoom(mDeviceInfo, mCameraInfo)) {
                            stopZoom()
                        }
                    }
                }
            }

            // A scale of exactly 1 clears the display region; any other scale shows the part of
            // oRect given by curRect.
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

            // A double tap alternates between two states. When zoomed out, it selects a window
            // half the video's width and height centred on the tap and shifted back inside the
            // frame at the edges; when zoomed in, (-1, -1, -1, -1) clears the region. With a width
            // of 1920, a tap in the middle gives x 480..1440, and a tap at a tenth of the width
            // gives x1 = 480 - 768 < 0, so the window becomes 0..960.
            private fun changeZoomStatus(v: View, e: MotionEvent) {
                LogUtil.d(getTAG(), "changeZoomStatus:$e")

                if (hasZoomIn) {
                    mEZPlayer!!.setDisplayRegion(-1, -1, -1, -1)
                } else {
                    var x1 = (mVideoWidth / 4 + mVideoWidth * ((e.x.toDouble() / v.width) - 0.5)).toInt()
                    var x2 =
                        (mVideoWidth / 4 * 3 + mVideoWidth * ((e.x.toDouble() / v.width) - 0.5)).toInt()

                    // 超出左边界
                    if (x1 < 0) {
                        x1 = 0
                        x2 = (mVideoWidth / 2)
                    }

                    //超出右边界
                    if (x2 > mVideoWidth) {
                        x1 = (mVideoWidth / 2)
                        x2 = mVideoWidth
                    }

                    var y1 = (mVideoHeight / 4 + mVideoHeight * ((e.y.toDouble() / v.height) - 0.5)).toInt()
                    var y2 =
                        (mVideoHeight / 4 * 3 + mVideoHeight * ((e.y.toDouble() / v.height) - 0.5)).toInt()

                    //超出上边界
                    if (y1 < 0) {
                        y1 = 0
                        y2 = (mVideoHeight / 2)
                    }

                    //超出下边界
                    if (y2 > mVideoHeight) {
                        y1 = (mVideoHeight / 2)
                        y2 = mVideoHeight
                    }
                    mEZPlayer!!.setDisplayRegion(x1, y1, x2, y2)
                }
                hasZoomIn = !hasZoomIn
            }
        }
        preview_video_viewHolder?.setOnTouchListener(mRealPlayTouchListener)
        // 播放器画面区域
        val screenWidth = mLocalInfo.screenWidth
        val screenHeight = if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
            mLocalInfo.screenHeight - mLocalInfo.navigationBarHeight
        else mLocalInfo.screenHeight
        // Asks the SDK for the play-view size, with a height of 0.5625 (9/16) of the screen width.
        val playViewLp = Utils.getPlayViewLp(
            1.0, mOrientation,
            mLocalInfo.screenWidth,
            (mLocalInfo.screenWidth * 0.5625f).toInt(),
            screenWidth,
            screenHeight
        )
        if (preview_video_viewHolder != null) {
            mRealPlayTouchListener?.setSacaleRect(
                4.0f, 0, 0, playViewLp!!.width, playViewLp.height
            )
        }
    }

    /**
     * Resumes from the current selection. With a record and a device it plays that record from its
     * start, with a record but no device it reloads the devices, and with no record it reloads the
     * day's records.
     */
    private fun restartPreview() {
        Log.d(getTAG(), "restartPreview")
        // A paused frame gives way to the restarted video.
        mCoverImage?.setVisibility(View.GONE)
        updateResumePauseView(false)
        currentCsrLog?.let {
            if (currentSelectedDevice != null) {
                startPlay(it, currentPosition)
            } else {
                viewModel.getDevices(storeId)
            }

        } ?: let {
            viewModel.getCsrLogs(storeId, queryDate)
        }
    }


    /**
     * Every return to the foreground starts the current record again, matching the stop in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        Log.d(getTAG(), "onResume")
        restartPreview()
    }

    /**
     * Stops both players and ends any recording on either back end, resetting the record icons, so
     * nothing plays or records in the background.
     */
    override fun onPause() {
        super.onPause()
        Log.d(getTAG(), "onPause")
        stopRealPlay()
        updateStatusView()
        // stop tp
        playerManager.stop()
        if (playerManager.isRecording) {
            playerManager.stopRecord()
            record_img?.setImageResource(R.mipmap.record)
        }

        if (isRecording) {
            stopRealPlayRecord()
            record_img?.setImageResource(R.mipmap.record)
            preview_record_time_iv?.setVisibility(View.GONE)
        }
    }

    /**
     * Both players are released here; the traffic meter started in initData stops with them.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(getTAG(), "onDestroy")
        mEZPlayer?.release()
        playerManager.release()
        trafficStatsRunnable.stop()
    }


    fun stopDrag(control: Boolean) {
    }

    fun startDrag(direction: Int, distance: Float, rate: Float) {
    }

    /**
     * Tracks only the pinch scale. A change of direction between zooming in (above 1.01) and out
     * resets mZoomScale, and a non-zero scale is then stored if nothing was held or the direction
     * changed. Holding 1.5, a new 0.8 resets and stores 0.8, while a new 1.8 keeps 1.5.
     */
    private fun startZoom(scale: Float) {
        if (mEZPlayer == null) {
            return
        }

        val isOldZoomIn = mZoomScale > 1.01
        val isNewZoomIn = scale > 1.01

        if (mZoomScale != 0f && isOldZoomIn != isNewZoomIn) {
            mZoomScale = 0f
        }

        if (scale != 0f && (mZoomScale == 0f || isOldZoomIn != isNewZoomIn)) {
            mZoomScale = scale
        }
    }

    /**
     * Clears the tracked scale when a gesture ends.
     */
    private fun stopZoom() {
        if (mEZPlayer == null) {
            return
        }
        if (mZoomScale != 0f) {
            mZoomScale = 0f
        }
    }

    /**
     * 关闭Stop播放
     */
    private fun stopRealPlay() {
        // Sets EZ status 4, stops the UI timer and ends any local recording before stopping EZ
        // playback; TP playback is stopped separately through playerManager.
        Log.d(getTAG(), "stopRealPlay")
        mStatus = 4
        stopUpdateTimer()

        if (mEZPlayer != null) {
            stopRealPlayRecord()
            mEZPlayer!!.stopPlayback()
        }
    }

    /**
     * Any touch-down anywhere shows the controls again, and then normal dispatch continues.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            Log.d(getTAG(), "dispatchTouchEvent")
            if (playback_operation_layout != null && !playback_operation_layout!!.isShown()) {
                playback_operation_layout?.setVisibility(View.VISIBLE)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hides the retry layout and shows the spinner until playerDismissLoading is called.
     */
    private fun playerShowLoading(loadingProgress: Int) {
        LogUtils.d("playerShowLoading")
        playback_playerStatus_retry_layout?.setVisibility(View.GONE)
        vod_loading?.setVisibility(View.VISIBLE)
    }

    /**
     * Hides the spinner; on failure it shows the retry layout with the given text, and tapping
     * that layout calls restartPreview.
     */
    private fun playerDismissLoading(success: Boolean, errorCodeText: String) {
        LogUtils.d("playerDismissLoading success=$success errorCodeText=$errorCodeText")
        if (success) {
            LogUtils.d("playerDismissLoading")
            playback_playerStatus_retry_layout?.setVisibility(View.GONE)
        } else {
            playback_playerStatus_retry_layout?.setVisibility(View.VISIBLE)
            playback_playerStatus_failTips_tv?.setText(errorCodeText)
        }
        vod_loading?.setVisibility(View.GONE)
    }

    /**
     * Derives button state from the EZ status. The play toggle works when playing or stopped and
     * shows its paused icon when stopped; snapshot, speed, record, full screen and volume need
     * status 3, and playing also hides loading. The PlayerAllStatus overload sets the same buttons
     * from the TP status.
     */
    private fun updateStatusView() {
        Log.d(getTAG(), "updateStatusView")
        val isPlay = mStatus == 3
        if (hd != null) {
            updateQualityView()
        }
        if (playback_toggle_btn != null) {
            isViewEnable(
                playback_toggle_btn!!,
                mStatus == 4
                        || mStatus == 3
            )
            updateResumePauseView(mStatus == 4)
        }

        if (snapshot != null) {
            isViewEnable(snapshot!!, isPlay)
        }
        if (speedBtn != null) {
            isViewEnable(speedBtn!!, isPlay)
        }

        if (preview_record != null) {
            isViewEnable(preview_record!!, isPlay)
        }

        if (full_screen != null) {
            isViewEnable(full_screen!!, isPlay)
        }

        if (playback_setVolume_btn != null) {
            isViewEnable(playback_setVolume_btn!!, isPlay)
        }

        if (playback_setVolume_btn != null) {
            isViewEnable(playback_setVolume_btn!!, isPlay)
            updateVolumeView(mLocalInfo.isSoundOpen)
        }

        if (isPlay) {
            playerDismissLoading(true, "")
        }
    }

    /**
     * Applies the stored sound preference to the EZ player and does nothing when there is no
     * player.
     */
    private fun toggleVolume() {
        Log.d(getTAG(), "toggleVolume")

        if (mLocalInfo.isSoundOpen) {
            mEZPlayer?.openSound()
        } else {
            mEZPlayer?.closeSound()
        }
    }

    /**
     * Mutes when the volume is above 0 and unmutes otherwise.
     */
    private fun toggleVolumeTp() {
        if (playerManager.playerStatus.playVolume > 0) {
            playerManager.changeVolume(false)
        } else {
            playerManager.changeVolume(true)
        }
    }

    private fun updateVolumeView(enable: Boolean) {
        Log.d(getTAG(), "updateVolumeView")
        if (playback_setVolume_btn != null) {
            if (enable) {
                playback_setVolume_btn!!.setImageResource(R.mipmap.voice_open)
            } else {
                playback_setVolume_btn!!.setImageResource(R.mipmap.voice_close)
            }
        }
    }

    /**
     * Pauses while playing and resumes while paused; in any other state only the icon is
     * refreshed.
     */
    private fun resumeOrPauseTp() {
        val playerStatus = playerManager.playerStatus

        if (playerStatus.isPlaying) {
            playerManager.pause()
        } else if (playerStatus.isPaused) {
            playerManager.resume()
        }
        updateResumePauseView(playerStatus.isPaused)
    }

    /**
     * EZ has no pause here. Pausing captures the current frame into the cover image and stops
     * playback, and resuming sets status 1 and starts the record again from beginTime, with
     * restartPreview hiding the cover.
     */
    private fun resumeOrPause() {
        Log.d(getTAG(), "resumeOrPause")
        if (mStatus != 4) {
            val bmp: Bitmap? = mEZPlayer!!.capturePicture()
            if (mCoverImage != null) {
                mCoverImage?.setImageBitmap(bmp)
            }
            mCoverImage?.setVisibility(View.VISIBLE)
            stopRealPlay()
            updateResumePauseView(true)
            updateStatusView()
        } else {
            mStatus = 1
            restartPreview()
        }
    }

    private fun updateResumePauseView(isPause: Boolean) {
        Log.d(getTAG(), "updateResumePauseView")
        if (playback_toggle_btn != null) {
            if (isPause) {
                playback_toggle_btn!!.setImageResource(R.mipmap.playing)
            } else {
                playback_toggle_btn!!.setImageResource(R.mipmap.pause)
            }
        }
    }


    /**
     * 清晰度切换
     */
    private fun changeQuality() {
        // Flips between FLUNET and HD by sending the request through the view model for the
        // current serial and camera; the local mode changes without waiting for the result.
        Log.d(getTAG(), "changeQuality")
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

    /**
     * 更新清晰度界面
     */
    private fun updateQualityView() {
        // HD and SUPERCLEAR show the hd icon; FLUNET and any other level show sd.
        Log.d(getTAG(), "updateQualityView")
        if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            if (hd != null) {
                hd!!.setImageResource(R.mipmap.sd)
            }
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
            if (hd != null) {
                hd!!.setImageResource(R.mipmap.hd)
            }
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel()) {
            if (hd != null) {
                hd!!.setImageResource(R.mipmap.hd)
            }
        } else {
            if (hd != null) {
                hd!!.setImageResource(R.mipmap.sd)
            }
        }
    }

    /**
     * 抓拍
     */
    private fun snapShot() {
        // Runs after storage permission is granted. EZ captures a frame at once, writes it to a
        // .jpg path and asks the media scanner to index it, while a TP snapshot finishes in
        // VodMixSnapShotCallback; any exception shows a failure toast.
        Log.d(getTAG(), "snapShot")
        requestStoragePermission { hasPermission ->
            if (!hasPermission) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            try {
                if (currentSelectedDevice?.isEz == true) {
                    val filePath: String = generateFilePath(".jpg")
                    Log.d("PreviewActivity", "filePath=$filePath")
                    EZUtils.saveCapturePictrue(filePath, mEZPlayer!!.capturePicture())
                    MediaScannerConnection.scanFile(this, arrayOf(filePath), null, null)
                    showToast("截图已经保存到相册")
                }
                if (currentSelectedDevice?.isTp == true) {
                    val filePath: String = generateFilePath(".jpg")
                    playerManager.snapShot(filePath, VodMixSnapShotCallback(this))
                }
            } catch (e: Exception) {
                showToast("抓图失败, 检查是否开启了硬件解码")
                e.printStackTrace()
            }
        }

    }

    /**
     * 录像
     */
    private fun record() {
        // Toggles recording for the selected back end once storage permission is granted. For EZ,
        // stopping saves and hides the counter. Starting writes to a timestamped .mp4 in the cache
        // directory and starts the mm:ss counter only if startLocalRecordWithFile returns true;
        // otherwise handleRecordFail resets the icon. For TP the manager tracks its own recording
        // state, and VodMixRecordCallback is registered again on every toggle.
        LogUtils.d("record")
        requestStoragePermission { hasPermission ->
            if (!hasPermission) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            if (currentSelectedDevice?.isEz == true) {
                if (isRecording) { //正在录像
                    stopRealPlayRecord()
                    if (record_img != null) {
                        record_img!!.setImageResource(R.mipmap.record)
                    }
                    if (preview_record_time_iv != null) {
                        preview_record_time_iv!!.setVisibility(View.GONE)
                    }
                    showToast("录像已经保存到相册")
                } else {
                    if (record_img != null) {
                        record_img!!.setImageResource(R.mipmap.recording)
                    }

                    val filePath: String = PathUtils.getCachePathExternalFirst() + "/" + System.currentTimeMillis() + ".mp4"
                    mEZPlayer!!.setStreamDownloadCallback(VodMixRecordCallback(this))
                    if (mEZPlayer != null && mEZPlayer!!.startLocalRecordWithFile(filePath)) {
                        isRecording = true
                        mRecordSecond = 0
                        if (preview_record_time_iv != null) {
                            preview_record_time_iv!!.setVisibility(View.VISIBLE)
                        }
                        if (preview_record_time_iv != null) {
                            preview_record_time_iv!!.setText("00:00")
                        }
                    } else {
                        handleRecordFail()
                    }
                }
            }
            if (currentSelectedDevice?.isTp == true) {
                if (playerManager.isRecording) {
                    playerManager.stopRecord()
                    record_img?.setImageResource(R.mipmap.record)
                } else {
                    record_img?.setImageResource(R.mipmap.recording)
                    val filePath: String = generateFilePath(".mp4")
                    playerManager.startRecord(filePath)
                }
                playerManager.setRecordCallback(VodMixRecordCallback(this))
            }
        }

    }

    /**
     * 关闭录像
     */
    private fun stopRealPlayRecord() {
        // Stops only EZ recordings and returns at once unless one is running, so callers can call
        // it without checking first.
        Log.d(getTAG(), "stopRealPlayRecord")
        if (!isRecording) {
            return
        }
        if (mEZPlayer != null) {
            mEZPlayer!!.stopLocalRecord()
        }
        if (record_img != null) {
            record_img!!.setImageResource(R.mipmap.record)
        }
        if (preview_record_time_iv != null) {
            preview_record_time_iv!!.setVisibility(View.GONE)
        }
        isRecording = false
    }

    /**
     * 录像失败
     */
    private fun handleRecordFail() {
        // Shows the failure, stops any running recording and puts the record icon back.
        Log.d(getTAG(), "handleRecordFail")
        showToast("录像失败")
        if (isRecording) {
            stopRealPlayRecord()
        }
        record_img?.setImageResource(R.mipmap.record)
    }

    /**
     * 显示对讲弹窗
     */
    private fun showDeviceTalkFragment() {
        Log.d(getTAG(), "showDeviceTalkFragment")
    }

    /**
     * 显示隐藏底部布局
     */
    private fun showOperationDetailLayout(show: Boolean) {
        Log.d(getTAG(), "showOperationDetailLayout")
        if (playback_operation_layout != null) {
            playback_operation_layout!!.setVisibility(if (!show) View.VISIBLE else View.GONE)
        }
    }


    /**
     * Returning false makes updateTitle push the title bar down by the status-bar height.
     */
    override fun isFitSystemWindows(): Boolean {
        return false
    }

    override fun needDarkFont(): Boolean {
        return false
    }

    override fun statusBarColor(): Int {
        return com.jaltatia.smbcloudbizcommon.R.color.black_40
    }

    override fun navigationBarColor(): Int {
        return com.jaltatia.smbcloudbizcommon.R.color.black
    }

    /**
     * In landscape, back returns to portrait instead of leaving the screen.
     */
    override fun onBackPressed() {
        Log.d(getTAG(), "onBackPressed")
        if (isLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }


    private fun showDatePicker() {
        // Opens the picker on queryDate with no date-set listener, so the positive button reads
        // the chosen date itself. Confirming updates queryDate and the shared calendar, clears the
        // records and reloads them for the new day.
        val calendar: Calendar = TPUtils.getCalendarInGMT8()
        calendar.setTime(queryDate)
        val datePickerDialog = DatePickerDialog(
            this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.setCancelable(true)
        datePickerDialog.setTitle("请选择日期")
        datePickerDialog.setCanceledOnTouchOutside(true)
        datePickerDialog.setButton(
            DialogInterface.BUTTON_POSITIVE, "确定"
        ) { dialog, which ->
            var datePicker: DatePicker? = null
            // 通过反射取得对话框中的 DatePicker
            val fields = dialog.javaClass.getDeclaredFields()
            // The dialog's DatePicker is found by reflection on a field named "mDatePicker"; if no
            // such field is read, confirming does nothing.
            for (field in fields) {
                field.setAccessible(true)
                if (field.getName() == "mDatePicker") {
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
                // This local calendar builds queryDate; this.calendar is updated as well, because
                // TP day filtering and the playback-list date read it.
                val calendar: Calendar = TPUtils.getCalendarInGMT8()
                calendar.set(Calendar.YEAR, datePicker.getYear())
                calendar.set(Calendar.MONTH, datePicker.getMonth())
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth())

                queryDate = calendar.getTime()
                this.calendar.set(Calendar.YEAR, datePicker.getYear())
                this.calendar.set(Calendar.MONTH, datePicker.getMonth())
                this.calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth())
                datePickTv?.text = TimeUtils.date2String(queryDate, "yyyy-MM-dd")

                storeId?.let {
                    adapter.setNewInstance(ArrayList<CsrLog>())
                    updateRecordView()
                    adapter.notifyDataSetChanged()
                    viewModel.getCsrLogs(it, queryDate)
                } ?: let {
                    showToast("数据异常，请退出重试")
                }
            }
        }

        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "取消"
        ) { dialog, which ->
            if (!isFinishing()) {
                dialog?.dismiss()
            }
        }

        datePickerDialog.show()
    }

    /**
     * 切换回放倍速
     */
    private fun changeSpeed() {
        // EZ steps to the next EZPlaybackRate and wraps after the last one; if the current rate is
        // not in the list, selectedIndex stays at the list size and the rate falls back to RATE_1.
        if (currentSelectedDevice?.isEz == true) {
            var selectedIndex = EZConstants.EZPlaybackRate.values().size
            for (i in EZConstants.EZPlaybackRate.values().indices) {
                if (EZConstants.EZPlaybackRate.values()[i].value == mEZPlaybackRate.value) {
                    selectedIndex = i + 1
                    if (selectedIndex == EZConstants.EZPlaybackRate.values().size) {
                        selectedIndex = 0
                    }

                    break
                }
            }

            if (EZConstants.EZPlaybackRate.values().size > selectedIndex) {
                mEZPlaybackRate = EZConstants.EZPlaybackRate.values()[selectedIndex]
            } else {
                mEZPlaybackRate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1
            }

            updateSpeedView()
            if (mEZPlayer != null) {
                mEZPlayer!!.setPlaybackRate(mEZPlaybackRate)
            }
        }
        // TP steps to the next entry with (i + 1) % size and starts at index 0 when the current
        // fraction is not listed; with an empty list the speed is unchanged but still sent.
        if (currentSelectedDevice?.isTp == true) {
            var selectedIndex = 0
            for (i in scaleCapabilityList.indices) {
                if (scaleCapabilityList[i].speedNumerator == speedNumerator
                    && scaleCapabilityList[i].speedDenominator == speedDenominator
                ) {
                    selectedIndex = (i + 1) % scaleCapabilityList.size
                    break
                }
            }
            if (scaleCapabilityList.size > selectedIndex) {
                speedNumerator = scaleCapabilityList[selectedIndex].speedNumerator
                speedDenominator = scaleCapabilityList[selectedIndex].speedDenominator
            }
            playerManager.setSpeed(speedNumerator, speedDenominator)
            updateSpeedViewTp()
        }

    }

    /**
     * Rates of at least 1 show as a multiple such as "x2", and slower rates as a reciprocal, so
     * 0.5 shows "x1/2".
     */
    private fun updateSpeedView() {
        if (speedBtn != null) {
            val speed =
                if (mEZPlaybackRate.speed >= 1.0) "x" + mEZPlaybackRate.speed.toInt() else "x1/" + (1 / mEZPlaybackRate.speed).toInt()
            findViewById<TextView>(R.id.playback_speed_text).text = speed
        }
    }

    /**
     * 1/1 shows "x1", 1/4 shows "x1/4" and 3/2 shows "x3/2".
     */
    private fun updateSpeedViewTp() {
        if (speedBtn != null) {
            val speed = if (speedDenominator == 1) {
                "x$speedNumerator"
            } else if (speedNumerator == 1) {
                "x1/$speedDenominator"
            } else {
                "x$speedNumerator/$speedDenominator"
            }
            findViewById<TextView>(R.id.playback_speed_text).text = speed
        }

    }

    /**
     * Registers the TP view and status callbacks; it must run before any TP request whose result
     * is reported through them, and again after rotation.
     */
    private fun initCallback() {
        playerManager.setVideoViewCallback(object : VMSPlayerManager.VideoViewCallback {
            override fun onVideoViewAdd() {
                LogUtils.d("播放器加载成功后，返回的画面view。将该view加载到您的布局中")
                // The manager creates its own video view, which is attached to the container that
                // initView bound.
                playerManager.addVideoViewSafely(videoViewHolder!!)
            }

            // In portrait, a non-fisheye picture keeps its aspect ratio; fisheye or landscape
            // fills the view.
            override fun onGetScaleMode(): ScaleMode {
                return if (!deviceCapability.moduleSpec.isSupportFishEye &&
                    !isLandscape()
                ) {
                    ScaleMode.AspectFit
                } else {
                    ScaleMode.Fill
                }
            }

            override fun onGetDisplayRatio(): Float {
                // A square area for fisheye, and 9:16 (0.5625) otherwise.
                return if (deviceCapability.moduleSpec.isSupportFishEye) 1F
                else 0.5625F
            }

            override fun onGetVerticalOffset(): Int {
                return if (!isLandscape() &&
                    !deviceCapability.moduleSpec.isSupportFishEye
                ) {
                    // In portrait without fisheye, the picture moves up by half the status-bar
                    // height, so a 96-pixel bar gives -48.
                    TPScreenUtil.getStatusBarHeight(applicationContext) / 2 * -1
                } else {
                    0
                }
            }
        })
        playerManager.setPlayStatusCallback(object : VMSPlayerManager.PlayStatusCallback {
            // Maps channelStatus onto the UI: 1 shows loading; 2 hides loading, hides the controls
            // after 5 s and enables seeking; 3 hides loading; 4 fails with the no-records text; 5
            // and 6 fail with a message chosen below.
            override fun onStatusChange(playerAllStatus: PlayerAllStatus) {
                LogUtils.d("TpPlayerView onStatusChange playerAllStatus=${TPUtils.toJson(playerAllStatus)}")
                var channelFinishMessage: String = "无录像"
                when (playerAllStatus.channelStatus) {
                    1 -> playerShowLoading(0)
                    2 -> {
                        playerDismissLoading(true, "")
                        delayHandler.removeCallbacks(removeOperationRunnable)
                        delayHandler.postDelayed(removeOperationRunnable, 5000)
                        progressSeekbar!!.isEnabled = true
                    }

                    3 -> playerDismissLoading(true, "")
                    4 -> playerDismissLoading(false, "无录像")
                    5, 6 -> {
                        // After an empty search the finish reason is read as an error code; when
                        // no videos are held the finish message is used; otherwise the default
                        // no-records text stays.
                        if (playerManager.isSearchingVideoBeforePlay) {
                            channelFinishMessage = playerManager.getPlayerErrorCode2FinishInfo(
                                playerAllStatus.channelFinishReason
                            )
                        } else if (playbackInfo.videos.size <= 0) {
                            channelFinishMessage = playerManager.getPlayerFinishMessage(
                                playerAllStatus.channelFinishReason
                            )
                        }
                        LogUtils.d("channelFinishReason=${playerAllStatus.channelFinishReason} channelFinishCode=${playerAllStatus.channelFinishCode} Message=${channelFinishMessage}")
                        playerDismissLoading(false, channelFinishMessage)
                    }

                    else -> {}
                }
                updateStatusView(playerAllStatus)
            }

            // Ignores timestamps outside the selected day (00:00:00 to 23:59:59 in GMT+8, taken
            // from calendar). It then shows the time and sets progress to (t - beginTime) * 1000 /
            // (endTime - beginTime), so 60000 ms into a 300000 ms window gives 200.
            override fun onPlayTimeUpdate(progressTime: Long) {
                LogUtils.d("TpPlayerView onPlayTimeUpdate progressTime=$progressTime")
                // 过滤不在所选日期内的时间戳
                var todayBeginTime = TPUtils.getCalendarInGMT8(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH],
                    0,
                    0,
                    0
                )
                var todayEndTime = TPUtils.getCalendarInGMT8(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH],
                    23,
                    59,
                    59
                )
                if (progressTime < todayBeginTime.timeInMillis) return
                if (progressTime > todayEndTime.timeInMillis) return
                beginTimeView!!.text = TimeUtils.millis2String(progressTime, "HH:mm:ss")
                var seekDuration: Double =
                    ((progressTime - beginTime) * 1000 / (endTime - beginTime)).toDouble()
                progressSeekbar!!.progress = seekDuration.toInt()
            }

            override fun onVolumeChange(enable: Boolean) {
                updateVolumeView(enable)
            }

            // Copies the speeds from deviceCapability as it stands; that object is replaced when
            // reqGetTotalCapability succeeds, so the list holds whatever response had arrived by
            // then.
            override fun onGetDeviceInfo(errorCode: Int) {
                scaleCapabilityList.clear()
                scaleCapabilityList.addAll(deviceCapability.playbackScaleCapabilityList)
                updateStatusView(playerManager.playerStatus)
            }

            override fun onQualityChange(quality: Int) {
            }
        })

    }


    /**
     * TP counterpart of updateStatusView: volume, full screen, snapshot and record follow
     * isPlaying, speed also needs playback-scale support, and the volume, pause and speed
     * indicators are redrawn from the status.
     */
    private fun updateStatusView(playerAllStatus: PlayerAllStatus) {
        val enable = playerAllStatus.isPlaying
        playback_setVolume_btn?.let { isViewEnable(it, enable) }
        full_screen?.let { isViewEnable(it, enable) }
        snapshot?.let { isViewEnable(it, enable) }
        preview_record?.let { isViewEnable(it, enable) }
        isViewEnable(speedBtn, enable && deviceCapability.moduleSpec.isSupportPlaybackScale)

        updateVolumeView(playerAllStatus.playVolume > 0)
        updateResumePauseView(playerAllStatus.isPaused)
        updateSpeedViewTp()
    }

    /**
     * 启动播放
     */
    private fun startPlayback() {
        // Plays the clip window from the TP cloud with the fixed event types and the current speed
        // fraction; playbackInfo.userId comes from the last list response.
        LogUtils.d("TpPlayerView startPlayback 开始回放 beginTime= ${TimeUtils.millis2String(beginTime)} endTime=${TimeUtils.millis2String(endTime)}")
        playerManager.startPlayback(
            playbackInfo.userId,
            beginTime,
            endTime,
            getEventTypeArray(),
            speedNumerator,
            speedDenominator
        )
    }

    /**
     * First TP request for a device. On success onGetPlayInfo continues the chain; on failure the
     * retry layout shows the generic load-failed text and a toast gives the SDK's message for the
     * code.
     */
    private fun reqGetPlayInfo() {
        LogUtils.d("TpPlayerView reqGetPlayInfo")
        playerManager.reqGetPlayInfo(
            this.mainScope,
            "AndroidSDKClient",
            "sdvod",
            Resolution.HD.value
        ) { errorCode, moduleSpec, url ->
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                onGetPlayInfo(moduleSpec, url)
            } else {
                var msg = getString(R.string.base_load_failed_retry)
                playerDismissLoading(false, msg)
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))

            }
        }
    }

    /**
     * Stores the module spec used for layout, starts paging again at page 1 and sends the
     * playback-list and capability requests one after the other.
     */
    private fun onGetPlayInfo(moduleSpec: SMBCloudSDKModuleSpec, url: String) {
        LogUtils.d("TpPlayerView onGetPlayInfo url=$url")
        deviceCapability.moduleSpec = moduleSpec
        streamUrl = url
        page = 1
        cloudReqGetPlaybackList()
        reqGetTotalCapability()
    }

    /**
     * Requests one page of recordings for the day at midnight in calendar; the response is posted
     * to searchVideoLiveData, and searchVideoObserver may call this again for the next page.
     * LiveData accepts a repeated observe with the same observer and owner, so repeated calls add
     * no second observer.
     */
    private fun cloudReqGetPlaybackList() {
        searchVideoLiveData.observe(this, searchVideoObserver)

        playerShowLoading(0)

        val startIdx = DEFAULT_END_IDX * (page - 1)
        val endIdx = DEFAULT_END_IDX * page
        LogUtils.d("TpPlayerView cloudReqGetPlaybackList startIdx=${startIdx} endIdx=${endIdx}")

        playerManager.cloudReqGetPlaybackList(
            SMBCloudSDKCommonUtils.getFormatDateString(getCurrentDateStamp()),
            startIdx,
            endIdx
        ) { errorCode, playbackInfo ->
            searchVideoLiveData.value = Pair(
                errorCode, playbackInfo
            )
        }
    }

    /**
     * Resets the shared calendar to midnight of the selected day and returns that instant, so a
     * day selected at 15:20 yields its 00:00:00.000.
     */
    private fun getCurrentDateStamp(): Long {
        // 所选日期的零点
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * On success deviceCapability is replaced as a whole, so the response's own moduleSpec
     * replaces the one set in onGetPlayInfo.
     */
    private fun reqGetTotalCapability() {
        playerManager.reqGetDeviceCapability(this.mainScope) { errorCode, deviceCapability ->
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                this.deviceCapability = deviceCapability
            } else {
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))
            }
        }
    }

    /**
     * 回放录像的事件类型
     */
    private fun getEventTypeArray(): IntArray {
        // Always returns the two event types 1 and 2.
        val list = ArrayList<Int>()
        list.add(1)
        list.add(2)
        return list.toIntArray()
    }

}

/**
 * Packs the extras that initData reads; time is sent as a Long of epoch milliseconds and left out
 * when null, which keeps the screen on today.
 */
fun startVodMixActivity(
    activity: Activity,
    token: String,
    storeId: String,
    storeName: String,
    title: String,
    time: String? = null,
) {
    try {
        val intent = Intent(activity, VodMixActivity::class.java).apply {
            putExtra("token", token)
            putExtra("storeName", storeName)
            putExtra("storeId", storeId)
            putExtra("title", title)
            // A non-numeric time throws here; the catch below hands it on to the caller.
            time?.also { putExtra("time", time.toLong()) }
        }
        activity.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace();
        throw e
    }
}
