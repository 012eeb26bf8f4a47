/*
 * A React Native FrameLayout that plays a camera's cloud-stored recordings for one day through
 * VMSPlayerManager, with a time axis, a clock-style timestamp, a network speed readout and
 * play/pause, volume and full-screen buttons. The view is its own LifecycleOwner: attaching,
 * detaching and window visibility drive its registry, and each change to VISIBLE calls
 * startPlayBack. setDeviceSerial has to come first, since it initialises the player manager with
 * the device bean. startPlayBack starts the traffic sampler and requests a play URL; on success it
 * requests the day's playback list, which reaches searchVideoObserver through LiveData, and the
 * device capability. Player status callbacks then switch the loading, retry and icon views, and
 * play-time updates move the time axis, whose listener refreshes the timestamp and seeks.
 */
package cn.dravanix.merchant.tplink

import android.os.Process
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.dravanix.merchant.R
import cn.dravanix.merchant.tplink.player.PlaybackActivity
import cn.dravanix.merchant.util.TrafficStatsRunnable
import com.blankj.utilcode.util.GsonUtils
import com.facebook.react.uimanager.ThemedReactContext
import com.jaltatia.render.common.DisplayMode
import com.jaltatia.render.common.ScaleMode
import com.jaltatia.smbcloudbizcommon.TPScreenUtil
import com.jaltatia.smbcloudbizcommon.TPUtils
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.bean.PlaybackInfo
import com.jaltatia.smbdeveplatsdk.bean.PlayerAllStatus
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceCapabilityBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKModuleSpec
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKPlaybackScaleCapability
import com.jaltatia.smbdeveplatsdk.constant.Resolution
import com.jaltatia.smbdeveplatsdk.manager.TimeAxisLayoutManager
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKCommonUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * tp云台回放自定义View
 */
class TpPlayerView @JvmOverloads constructor(
    private var mContext: ThemedReactContext,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr), LifecycleOwner {

    private val TAG = "TpPlayerView"

    /**
     * Backs getLifecycle; this view is passed as the owner to searchVideoLiveData.observe and to
     * SMBCloudSDKContext.getLifecycleScope, so those follow the states set in the attach, detach
     * and visibility handlers.
     */
    private val mRegistry = LifecycleRegistry(this)

    /**
     * Inflating with this as the parent attaches the layout's children to this view, so lookups on
     * rootView and on this find the same views.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.tp_player, this)
    //播放器视图容器
    private val videoViewHolder: ViewGroup = rootView.findViewById(R.id.playback_video_viewHolder)

    //网速显示
    private val vodSpeed: TextView = rootView.findViewById(R.id.playback_playerStatus_loading_tv)

    //加载显示
    private val vodLoading: View = rootView.findViewById(R.id.vod_loading)

    //重试显示
    private val retryLayout: ViewGroup = rootView.findViewById(R.id.playback_playerStatus_retry_layout)
    // SDK播放器管理器
    private val playerManager = VMSPlayerManager(SMBCloudSDKContext.getLifecycleScope(this))

    // 信息存储
    private val sdkDeviceBean = SMBCloudSDKDeviceBean()
    /**
     * Set from the play-info result in onGetPlayInfo.
     */
    private var streamUrl: String = ""
    /**
     * Shared, and created once at construction: getCurrentDateStamp and convertToTimeMillis zero
     * its time fields in place, and onPlayTimeUpdate reads its year, month and day, so every
     * day-based value uses this calendar's date.
     */
    private val calendar: Calendar = TPUtils.getCalendarInGMT8()
    /**
     * moduleSpec is written by onGetPlayInfo, and the whole object is replaced when
     * reqGetTotalCapability succeeds; the video view callbacks and onGetDeviceInfo read whatever
     * value is here when they run.
     */
    private var deviceCapability: SMBCloudSDKDeviceCapabilityBean = SMBCloudSDKDeviceCapabilityBean()
    private var playbackInfo: PlaybackInfo = PlaybackInfo()
    /**
     * Carries the error code and PlaybackInfo from the SDK list callback to searchVideoObserver;
     * LiveData delivers them only while this view's lifecycle is at least STARTED.
     */
    private val searchVideoLiveData = MutableLiveData<Pair<Int, PlaybackInfo>>()

    //回放检索失败提示
    private val retryTipsTv =
        rootView.findViewById<TextView>(R.id.playback_playerStatus_failTips_tv)
    private val operationLayout = rootView.findViewById<View>(R.id.playback_operation_layout)

    // 回放速度
    private val speedNumerator = 1
    /**
     * Numerator and denominator 1/1 are passed to startPlayback, giving normal playback speed.
     */
    private val speedDenominator = 1

    // 支持的缩放功能列表
    private val scaleCapabilityList =
        ArrayList<SMBCloudSDKPlaybackScaleCapability>()

    // 支持的模式列表
    private val supportDisplayModeList = ArrayList<DisplayMode>()

    // 时间轴管理器
    private val timeAxisLayoutManager = TimeAxisLayoutManager()

    //网速监听
    private val trafficStatsRunnable: TrafficStatsRunnable = TrafficStatsRunnable(false, Process.myUid())

    /**
     * Has no initializer; it is assigned in init before updateTimeStamp can run.
     */
    private var timeStampTv: TextView
    /**
     * Kept so fullScreen can pass the same device to PlaybackActivity.
     */
    private var deviceSerial: String? = null

    override fun getLifecycle(): Lifecycle {
        return mRegistry
    }

    /**
     * CREATED only; the move to STARTED and RESUMED happens in onWindowVisibilityChanged.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 设置生命周期状态为 CREATED
        mRegistry.currentState = Lifecycle.State.CREATED
        Log.d(TAG, "TpPlayerView 创建")
    }

    /**
     * Moving the registry to DESTROYED makes LiveData drop observers bound to this owner,
     * searchVideoObserver among them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 设置生命周期状态为 DESTROYED
        mRegistry.currentState = Lifecycle.State.DESTROYED
        Log.d(TAG, "TpPlayerView 销毁")
    }

    private lateinit var playing: ImageView
    private lateinit var hd: ImageView
    private lateinit var fullScreen: ImageView
    private lateinit var sound: ImageView
    private lateinit var progressView: View

    /**
     * Kotlin runs initializers in textual order, so this block must not read properties declared
     * below it, such as searchVideoObserver. The lateinit views above have no initializer
     * and are assigned here.
     */
    init {
        Log.d(TAG, "TpPlayerView initView")

        // A retry tap reruns the whole chain: sampler restart, play-info request and callback
        // registration.
        retryLayout.setOnClickListener {
            startPlayBack()
        }

        timeStampTv = findViewById(R.id.playback_timestamp_tv)
        progressView =  findViewById(R.id.progress_ll)
        // Puts the time axis into its container and registers the listener that later updates
        // timeStampTv and seeks the player.
        initTimesAxisManager()

        playing = rootView.findViewById(R.id.playing)
        hd = rootView.findViewById(R.id.hd)
        fullScreen = rootView.findViewById(R.id.full_screen)
        sound = rootView.findViewById(R.id.sound)

        // 点击事件
        playing.setOnClickListener { resumeOrPause() }
        hd.setOnClickListener { }
        fullScreen.setOnClickListener {  fullScreen() }
        sound.setOnClickListener {  toggleVolume() }
    }

    // 按下时重新显示进度区域
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The progress area is hidden 5 s after playback starts; any finger-down brings it back.
        // The event is still passed to super, so children get it as before.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN && progressView.visibility != View.VISIBLE) {
            progressView.visibility = View.VISIBLE
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Each call also posts one explicit measure and layout pass at the view's current width and
     * height, so children added later, such as the SDK video view added in onVideoViewAdd, are
     * measured and placed.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(object : Runnable{
            override fun run() {
                measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )
                layout(left, top, right, bottom)
            }

        })
    }


    /**
     * Every change to VISIBLE moves the lifecycle to RESUMED and restarts the whole request chain;
     * GONE or INVISIBLE moves it back to CREATED, pauses the player and stops the speed sampler.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            VISIBLE -> {
                Log.d(TAG, "TpPlayerView 显示--》")
                mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                startPlayBack()
            }
            GONE, INVISIBLE -> {
                Log.d(TAG, "TpPlayerView 隐藏")
                mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                // 暂停云台
                playerManager.pause()
                trafficStatsRunnable.stop()
            }
        }
    }

    /**
     * initData starts the sampler and issues the play-info request; initCallback then registers
     * the video view and play status callbacks on the player manager.
     */
    private fun startPlayBack() {
        initData()
        initCallback()
    }

    /**
     * Must be called before the view becomes visible, because playerManager.init receives the
     * device bean with this serial as its qrCode.
     */
    fun setDeviceSerial(deviceSerial: String){
        this.deviceSerial = deviceSerial
        Log.d(TAG, "TpPlayerView setDeviceSerial deviceSerial=$deviceSerial")
        this.sdkDeviceBean.qrCode = deviceSerial
        playerManager.init(sdkDeviceBean)
    }

    private fun initData() {
        Log.d(TAG, "TpPlayerView initData")
        // 监听网速
        trafficStatsRunnable.callback = object : TrafficStatsRunnable.TrafficStatsCallback {
            override fun onResult(speedValue: String) {
                vodSpeed.text = speedValue
            }
        }
        // A retry runs this again while the sampler still runs: stop it first, one sampler at a time
        trafficStatsRunnable.stop()
        // Reset before start so the new run starts from a cleared sampler state.
        trafficStatsRunnable.reset()
        trafficStatsRunnable.start()

        reqGetPlayInfo()

    }


    // 获取播放地址，获取到播放地址后再获取回放列表和能力信息
    private fun reqGetPlayInfo() {
        // The client name, the "sdvod" type and the HD resolution are passed to the SDK as they
        // stand; the result lambda receives an error code, a module spec and a URL.
        Log.d(TAG, "TpPlayerView reqGetPlayInfo")
        if(playerManager != null){
            playerManager.reqGetPlayInfo(
                SMBCloudSDKContext.getLifecycleScope(this),
                "AndroidSDKClient",
                "sdvod",
                Resolution.HD.value
            ) { errorCode: Int, moduleSpec: SMBCloudSDKModuleSpec, url: String ->
                Log.d(TAG, "deviceBean-->errorCode=$errorCode ${GsonUtils.toJson(sdkDeviceBean)}")
                // On success the flow moves on to the list and capability requests; on failure the
                // video area is hidden and the retry layout shows the SDK's message for the code.
                if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                    onGetPlayInfo(moduleSpec, url)
                } else {
                    playerDismissLoading(false, SMBCloudSDKContext.getErrorCodeMessage(errorCode))
                }
            }
        }
    }

    /**
     * moduleSpec is stored before the next two requests go out, so the video view callbacks can
     * read fisheye support from deviceCapability.
     */
    private fun onGetPlayInfo(moduleSpec: SMBCloudSDKModuleSpec, url: String) {
        Log.d(TAG, "TpPlayerView url=$url")
        // 模组规格
        deviceCapability.moduleSpec = moduleSpec
        streamUrl = url

        //获取云存回放列表
        cloudReqGetPlaybackList()
        //获取能力集合
        reqGetTotalCapability()
    }

    /**
     * 云存回放列表获取结果
     */
    private val searchVideoObserver = Observer<Pair<Int, PlaybackInfo>> {
   // On success the list is stored. If it has videos of the selected event types, playback starts;
   // otherwise the player is marked as searched-before-play with channel status 4 and the
   // request's code. The time axis then gets the full list. Whether or not the request succeeded,
   // the player's current status is sent to the status callback if one is set.
   val(errorCode, info) = it
    if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
        playbackInfo = info

        if (!isSelectedEventTypeVideoListEmpty()) {
            startPlayback()
        } else {
            playerManager.setSearchingVideoBeforePlay(true)
            playerManager.playerStatus4SearchVideo.channelStatus = 4
            playerManager.playerStatus4SearchVideo.channelFinishCode = errorCode
        }

        //初始化更新时间轴
        timeAxisLayoutManager.updatePlaybackList(playbackInfo.getVideos(), getEventTypeArray())
    }
        // No status callback is registered yet when initCallback has not run, so there is nothing
        // to notify.
        if (playerManager.playStatusCallback == null) {
            return@Observer
        }
    playerManager.playStatusCallback!!.onStatusChange(playerManager.playerStatus)
    }

    /**
     * 开始播放云存
     */
    private fun startPlayback() {
        //回放列表为秒级，播放器使用毫秒级
        val playbackTime = playerManager.getPlaybackTime(
            playerManager.getPlaybackListByEventType(
                playbackInfo.getVideos(),
                getEventTypeArray()
            )
        )
        // The list gives seconds and the player expects milliseconds; for example, a start of
        // 1,700,000,000 s becomes 1,700,000,000,000 ms.
        val startTime: Long = playbackTime.first * 1000
        val endTime: Long = playbackTime.second * 1000
        playerManager.startPlayback(
            playbackInfo.getUserId(),
            startTime,
            endTime,
            getEventTypeArray(),
            speedNumerator,
            speedDenominator
        )

        // Moves the time axis to the start position as seconds of the day, with the flag set to
        // true.
        timeAxisLayoutManager.updateCurrentTime(convertToSecondsInDay(startTime), true)
    }

    /**
     * 进度条时间转换为当天时间
     */
    private fun convertToSecondsInDay(progressTime: Long): Int {
        // Uses its own calendar, so the shared one is left unchanged. For example, 09:30:15 gives
        // 9 × 3600 + 30 × 60 + 15 = 34215.
        val calendar = TPUtils.getCalendarInGMT8()
        calendar.timeInMillis = progressTime
        return calendar[Calendar.HOUR_OF_DAY] * 3600 +
                calendar[Calendar.MINUTE] * 60 +
                calendar[Calendar.SECOND]
    }
    /**
     * 获取回放类型
     */
    private fun getEventTypeArray(): IntArray {
        // A fixed pair of event types, 1 and 2, used to filter the list, to start playback and to
        // configure the time axis.
        val list: MutableList<Int> = ArrayList()
        list.add(1)
        list.add(2)

        return list.toIntArray()
    }
    /**
     * 获取设备支持能力
     */
    private fun reqGetTotalCapability() {
        // Only a successful result replaces deviceCapability; on failure the earlier object, with
        // the moduleSpec set in onGetPlayInfo, stays in place.
        Log.d(TAG, "TpPlayerView reqGetTotalCapability")
        if(playerManager != null){
            playerManager.reqGetDeviceCapability(
                SMBCloudSDKContext.getLifecycleScope(this)
            ) { errorCode: Int, deviceCapabilityBean: SMBCloudSDKDeviceCapabilityBean ->
                if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                    deviceCapability = deviceCapabilityBean
                }
            }
        }
    }

    // 播放器回调：播放视图回调与播放状态回调
    private fun initCallback() {
        if(playerManager != null){
            // The player asks these methods for its video view's placement and scaling.
            playerManager.setVideoViewCallback(object : VMSPlayerManager.VideoViewCallback {
                override fun onVideoViewAdd() {
                    Log.d(TAG, "TpPlayerView 将实时画面的view加载到父布局中")
                    // 将实时画面的view加载到父布局中
                    playerManager.addVideoViewSafely(videoViewHolder)
                }

                override fun onGetScaleMode(): ScaleMode {
                    // Fisheye devices fill the view at ratio 1 with no offset. Others fit at
                    // 0.5625 (9:16) and shift up by half the status bar height; for example, a 48
                    // px bar gives −24.
                    return if (deviceCapability.moduleSpec.isSupportFishEye) ScaleMode.Fill else ScaleMode.AspectFit
                }

                override fun onGetDisplayRatio(): Float {
                    return if (deviceCapability.moduleSpec.isSupportFishEye) 1F else 0.5625F
                }

                override fun onGetVerticalOffset(): Int {
                    return if (deviceCapability.moduleSpec.isSupportFishEye) 0 else TPScreenUtil.getStatusBarHeight(
                        context
                    ) / 2 * -1
                }

                // The SDK video view is told to handle touch events itself.
                override fun isHandleTouchEvent(): Boolean {
                    return true
                }
            })
        }
        if(playerManager != null) {
            //播放监听
            playerManager.setPlayStatusCallback(object : VMSPlayerManager.PlayStatusCallback {
                // Both lists are cleared before being refilled from the current deviceCapability,
                // so repeated calls leave no duplicates; the display modes are the top modes
                // followed by the wall modes.
                override fun onGetDeviceInfo(errorCode: Int) {
                    scaleCapabilityList.clear()
                    scaleCapabilityList.addAll(deviceCapability.playbackScaleCapabilityList)

                    supportDisplayModeList.clear()
                    supportDisplayModeList.addAll(deviceCapability.fishEyeCapability.transTopDisplayModes)
                    supportDisplayModeList.addAll(deviceCapability.fishEyeCapability.transWallDisplayModes)


                }

                override fun onVolumeChange(enable: Boolean) {

                }

                // Bounds run from 00:00:00 to 23:59:59 on the shared calendar's date. A time
                // outside them is ignored; a time inside is turned into seconds of the day for the
                // time axis.
                override fun onPlayTimeUpdate(progressTime: Long) {
                    //只处理当天范围内的播放时间
                    val dayStart = TPUtils.getCalendarInGMT8(
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH],
                        calendar[Calendar.DAY_OF_MONTH],
                        0,
                        0,
                        0
                    )
                    val dayEnd = TPUtils.getCalendarInGMT8(
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH],
                        calendar[Calendar.DAY_OF_MONTH],
                        23,
                        59,
                        59
                    )

                    if (progressTime < dayStart.timeInMillis) {
                        return
                    }
                    if (progressTime > dayEnd.timeInMillis) {
                        return
                    }
                    val secondsInDay = convertToSecondsInDay(progressTime)
                    timeAxisLayoutManager.updateCurrentTime(secondsInDay)
                }

                override fun onQualityChange(quality: Int) {

                }

                // Going by the log text, 2 means playing, 3 paused and 1 loading; any other status
                // counts as failure and shows the retry layout with the player's finish message.
                override fun onStatusChange(playerAllStatus: PlayerAllStatus) {
                    when (playerAllStatus.channelStatus) {
                        2 -> {
                            Log.d(TAG, "TpPlayerView playerAllStatus=播放成功")
                            playerDismissLoading(true, "")

                            vodLoading.visibility = View.GONE
                            // 时间戳隐藏
                            postDelayed(object: Runnable{
                                override fun run() {
                                    progressView.visibility = View.GONE
                                }
                            }, 5*1000)

                            // While playing, the button shows the pause image, and status 3
                            // switches it back to the play image.
                            playing.setImageResource(R.mipmap.pause)
                        }

                        3 -> {
                            Log.d(TAG, "TpPlayerView playerAllStatus=暂停")
                            vodLoading.visibility = View.GONE
                            playing.setImageResource(R.mipmap.playing)
                        }

                        1 -> {
                            Log.d(TAG, "TpPlayerView playerAllStatus=加载中")
                            vodLoading.visibility = View.VISIBLE
                            if (retryLayout != null) {
                                retryLayout.visibility = View.GONE
                            }
                        }

                        else -> {
                            // The failure text is looked up from the channel's finish reason.
                            val errorMessage = playerManager.getPlayerFinishMessage(
                                playerAllStatus.channelFinishReason
                            )
                            Log.d(TAG, "TpPlayerView playerAllStatus=播放失败 $errorMessage")
                            playerDismissLoading(false, errorMessage)
                            vodLoading.visibility = View.GONE
                        }
                    }
                }

            })
        }
    }


    /**
     * 根据播放结果切换视频区域与重试提示
     */
    private fun playerDismissLoading(success: Boolean, errorCodeText: String) {
        // Success shows the video area and hides the retry layout; failure does the reverse and
        // puts the given text into the retry tip.
        if (success) {
            videoViewHolder.visibility = VISIBLE
            // 隐藏重试图标
            retryLayout.visibility = GONE
        } else {
            videoViewHolder.visibility = View.GONE
            // 展示重试图标
            retryLayout.visibility = VISIBLE
            retryTipsTv.text = errorCodeText
        }
    }

    /**
     * 获取云存的播放列表
     */
    private fun cloudReqGetPlaybackList() {
        // The observer is bound to this view's lifecycle, and the time axis is reset before the
        // new list arrives. The date is midnight of the shared calendar's date; 0 and 99 are
        // passed as they stand.
        searchVideoLiveData.observe(this, searchVideoObserver)
        timeAxisLayoutManager.resetStatus()
        //回放视频检索
        val formatDateString = SMBCloudSDKCommonUtils.getFormatDateString(getCurrentDateStamp())
        playerManager.cloudReqGetPlaybackList(
            formatDateString,
            0,
            99
        ) { errorCode: Int, info: PlaybackInfo ->
            searchVideoLiveData.value = Pair(errorCode, info)
        }
    }

    /**
     * 当前事件类型的回放列表是否为空
     */
    private fun isSelectedEventTypeVideoListEmpty(): Boolean {
        // Empty means no video of event types 1 or 2 in the stored list, so searchVideoObserver
        // does not start playback.
        return playerManager.getPlaybackListByEventType(
            playbackInfo.videos,
            getEventTypeArray()
        ).isEmpty()
    }
    /**
     * 获取播放日期的时间戳
     */
    private fun getCurrentDateStamp(): Long {
        // Zeroes the time fields of the shared calendar, then returns midnight of its date in
        // milliseconds.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }
    /**
     * Converts a second of the day back to epoch milliseconds on the shared calendar's date; for
     * example, 3600 gives midnight plus 3,600,000 ms.
     */
    private fun convertToTimeMillis(secondsInDay: Int): Long {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis + secondsInDay * 1000L
    }
    private fun initTimesAxisManager() {
        val timeAxisLayoutContainer =
            findViewById<FrameLayout>(R.id.playback_time_axis_layout_container)
        timeAxisLayoutManager.addViewSafely(timeAxisLayoutContainer)
        // The axis uses the same event types as playback so that it marks the same segments.
        timeAxisLayoutManager.changeEventType(getEventTypeArray())
        timeAxisLayoutManager.setOnTimeAxisLayoutUpdateListener(object :
            TimeAxisLayoutManager.OnTimeAxisLayoutUpdateListener {
            // Called when the axis's play time changes; only the timestamp text is refreshed.
            override fun onUpdatePlayTime(playTime: Int, isManual: Boolean) {
                //更新时间戳显示
                updateTimeStamp(playTime)
            }

            // Called when the axis asks to play from a chosen second; the player seeks to that
            // second on the shared calendar's date.
            override fun onPlayAtTime(playTime: Int) {
                // 跳转到指定时间播放
                playerManager.seekTime(convertToTimeMillis(playTime))
                updateTimeStamp(playTime)
            }
        })
    }
    /**
     * 更新时间戳文本
     */
    private fun updateTimeStamp(playTime: Int) {
        // 时间戳更新
        val timeOfSeconds = Math.max(playTime, 0)
        // Negative input is clamped to 0 first. For example, 3725 s gives 01:02:05: 3725 / 3600 =
        // 1, 3725 / 60 % 60 = 2 and 3725 % 60 = 5.
        if (timeStampTv != null) {
            timeStampTv.text = String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                timeOfSeconds / 3600,
                timeOfSeconds / 60 % 60,
                timeOfSeconds % 60 % 60
            )
        }
    }
    //    播放状态切换
    private fun resumeOrPause() {
        // A status that is neither playing nor paused, such as loading or failed, does nothing;
        // the button image changes later through onStatusChange.
        val status = playerManager.playerStatus
        if (status.isPlaying) {
            playerManager.pause()
        } else if (status.isPaused) {
            playerManager.resume()
        }
    }

    // 切换音量
    private fun toggleVolume() {
        // Any volume above 0 counts as on, so the tap mutes; otherwise it unmutes. The icon
        // changes at once, without waiting for onVolumeChange.
        if (playerManager.playerStatus.playVolume > 0) {
            playerManager.changeVolume(false)
            sound.setImageResource(R.mipmap.voice_close)
        } else {
            playerManager.changeVolume(true)
            sound.setImageResource(R.mipmap.voice_open)
        }
    }

    // 全屏
    private fun fullScreen() {
        // A fresh bean carries only the serial, and only if setDeviceSerial has set one. It is
        // passed with 1 to PlaybackActivity, started from the React context's current activity.
        val deviceBean = SMBCloudSDKDeviceBean()
        deviceSerial?.let {
            deviceBean.qrCode = it
        }
        PlaybackActivity.startPlaybackActivity(mContext.currentActivity, deviceBean, 1)
    }

}
