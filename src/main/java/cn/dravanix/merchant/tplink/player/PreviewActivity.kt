/*
 * Shows the live stream of one camera together with its playback, snapshot, record, quality and
 * talk controls. onCreate runs initData, initView and initCallback in that order. initData hands
 * the device to VMSPlayerManager, starts the traffic counter and asks for play info; on success
 * onGetPlayInfo starts the HD preview and then fetches capabilities, which may add the fisheye
 * panel. From then on, PlayStatusCallback drives the loading, retry and video views and, through
 * updateStatusView, which controls are enabled. onResume and onPause restart and stop the stream,
 * and onDestroy releases the player.
 */
package cn.dravanix.merchant.tplink.player

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.dravanix.merchant.R
import cn.dravanix.merchant.tplink.player.fragment.DeviceTalkFragment
import cn.dravanix.merchant.tplink.player.fragment.FishEyeDisplayModeFragment
import cn.dravanix.merchant.util.TrafficStatsRunnable

import com.blankj.utilcode.util.GsonUtils
import com.jaltatia.render.common.DisplayMode
import com.jaltatia.render.common.ScaleMode
import com.jaltatia.smbcloudbizcommon.TPScreenUtil
import com.jaltatia.smbcloudbizcommon.TPUtils
import com.jaltatia.smbcloudbizcommon.TitleBar
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKConstants
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.bean.PlayerAllStatus
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceCapabilityBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKModuleSpec
import com.jaltatia.smbdeveplatsdk.constant.Resolution
import com.jaltatia.smbdeveplatsdk.constant.TalkMode
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager

import java.io.File
import java.util.ArrayList

const val EXTRA_DEVICE_BEAN = "extra_device_bean"

const val FULL_SCREEN = "full_sreen"

/**
 * Passes the device as an extra under EXTRA_DEVICE_BEAN. initData reads it back with
 * getParcelableExtra and falls back to an empty bean when the extra is missing.
 */
fun startPreviewActivity(activity: Activity, deviceBean: SMBCloudSDKDeviceBean) {
    val starter = Intent(activity, PreviewActivity::class.java)
    starter.putExtra(EXTRA_DEVICE_BEAN, deviceBean)
    activity.startActivity(starter)
}

/**
 * Acts as FishEyeModeSelectListener for the fisheye panel, so the panel reads and writes the
 * display mode directly on playerManager.displayMode.
 */
class PreviewActivity : CommonBaseActivity(), FishEyeDisplayModeFragment.FishEyeModeSelectListener {

    override val currentDisplayMode: DisplayMode? get() = playerManager.displayMode

    override fun onSelectDisplayMode(displayMode: DisplayMode) {
        playerManager.displayMode = displayMode
    }


    override
    fun needDarkFont(): Boolean {
        return false
    }

    override fun statusBarColor(): Int {
        return com.jaltatia.smbcloudbizcommon.R.color.black_40
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    /**
     * initView reads this value: returning false gives the title bar a top margin equal to the
     * status bar height, and true drops that margin to 0.
     */
    override fun isFitSystemWindows(): Boolean {
        return false
    }

    /**
     * Holds an empty bean until initData replaces it with the extra. initView reads its name and
     * QR code for the subtitle, so initData must run first.
     */
    private var deviceBean: SMBCloudSDKDeviceBean =
        SMBCloudSDKDeviceBean()

    /**
     * Starts empty. onGetPlayInfo sets only its moduleSpec, and reqGetTotalCapability later
     * replaces the whole bean. Until then, checks such as isSupportFishEye and isSupportMicrophone
     * read the empty bean's default values.
     */
    private var deviceCapability = SMBCloudSDKDeviceCapabilityBean()

    // 直播播放控制 + 截图录像 + 语音对讲
    private val playerManager = VMSPlayerManager(SMBCloudSDKContext.getLifecycleScope(this))
    /**
     * Empty until play info succeeds. restartPreview does nothing while it is empty, so the
     * onResume that follows onCreate does not restart a stream that onGetPlayInfo has not started
     * yet.
     */
    private var streamUrl: String = ""
    /**
     * Its callback writes the measured speed into the loading text. It is started in initData and
     * stopped in onDestroy.
     */
    private val trafficStatsRunnable = TrafficStatsRunnable(false, android.os.Process.myUid())

    private val delayHandler = Handler(Looper.getMainLooper())
    /**
     * Hides the playback bar. It is posted 5000 ms after each status 2, and any pending copy is
     * cancelled before reposting; dispatchTouchEvent shows the bar again on the next touch.
     */
    private val removeOperationRunnable = Runnable {
        playback_operation_layout?.visibility = View.GONE
    }

    /**
     * These view references are nullable and reassigned by initView after every setContentView, so
     * every access goes through ?. and tolerates an id missing from the layout.
     */
    private var playback_operation_layout: View? = null
    private var preview_video_viewHolder: ViewGroup? = null
    private var preview_title_bar: TitleBar? = null
    private var playback_playerStatus_retry_layout: View? = null
    private var playback_playerStatus_failTips_tv: TextView? = null
    private var snapshot: View? = null
    private var preview_record: View? = null
    private var vod_loading: View? = null
    private var full_screen: View? = null
    private var playback_toggle_btn: ImageView? = null
    private var hd: ImageView? = null
    private var playback_setVolume_btn: ImageView? = null
    private var playback_playerStatus_loading_tv: TextView? = null
    private var talk: View? = null
    private var record_img: ImageView? = null
    private var preview_operation_detail_layout: View? = null //设备操作界面布局容器
    private var operation_layout: View? = null
    private var preview_record_time_iv: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        initData()
        initView()
        initCallback()
    }

    /**
     * Runs when the activity handles the configuration change itself. The layout is inflated
     * again, initView rebinds every field and listener, and the existing video view moves into the
     * new holder. The current status is then replayed through the status callback, so the loading,
     * retry and button states match the new views; if no status callback is set, nothing is
     * replayed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setContentView(R.layout.activity_preview)
        initView()
        preview_video_viewHolder?.let {
            // 把画面重新添加到画面容器里
            playerManager.addVideoViewSafely(it)
        }
        val status = playerManager.playerStatus
        playerManager.playStatusCallback?.onStatusChange(status)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Must come before initView, which reads deviceBean for the subtitle.
        deviceBean = intent.getParcelableExtra(EXTRA_DEVICE_BEAN) ?: SMBCloudSDKDeviceBean()
        // Runs before initView, so every view field is still null and the null-safe calls inside
        // change nothing.
        updateStatusView(PlayerAllStatus())
        Log.d("deviceBean-->", GsonUtils.toJson(deviceBean))
        playerManager.init(deviceBean)

        trafficStatsRunnable.callback = object : TrafficStatsRunnable.TrafficStatsCallback {
            override fun onResult(speedValue: String) {
                playback_playerStatus_loading_tv?.text = speedValue
            }
        }
        trafficStatsRunnable.reset()
        trafficStatsRunnable.start()
        // 获取播放信息
        reqGetPlayInfo()
    }

    /**
     * 获取播放信息
     */
    private fun reqGetPlayInfo() {
        // Asks for the HD stream info. On success control moves on to onGetPlayInfo; on failure
        // the retry layout shows the load-failed text and the error code's message is toasted.
        playerManager.reqGetPlayInfo(
            mainScope,
            "AndroidSDKClient",
            "video",
            Resolution.HD.value
        ) { errorCode, moduleSpec, streamUrl ->
            Log.d("deviceBean","deviceBean-->errorCode=$errorCode "+GsonUtils.toJson(deviceBean))
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                onGetPlayInfo(moduleSpec, streamUrl)
            } else {
                playerDismissLoading(false, getString(R.string.base_load_failed_retry))
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))
            }
        }
    }

    /**
     * 获取播放信息成功
     */
    private fun onGetPlayInfo(moduleSpec: SMBCloudSDKModuleSpec, url: String) {
        // Filling moduleSpec here gives the capability checks real values until
        // reqGetTotalCapability replaces the whole bean.
        deviceCapability.moduleSpec = moduleSpec
        streamUrl = url

        // The preview starts before capabilities are known; the capability request that follows
        // can only add the fisheye panel.
        playerManager.startPreview(Resolution.HD)

        reqGetTotalCapability()
    }

    /**
     * 请求获取设备的能力
     */
    private fun reqGetTotalCapability() {
        // On success the bean is replaced as a whole, and a fisheye device then gets the display
        // mode panel in the operation detail container.
        playerManager.reqGetDeviceCapability(mainScope) { errorCode, deviceCapabilityBean ->
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                deviceCapability = deviceCapabilityBean
                if (deviceCapability.moduleSpec.isSupportFishEye) showFishEyeDisplayModeFragment()
            } else {
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))
            }
        }
    }

    /**
     * 播放状态回调
     */
    private fun initCallback() {
        // The player calls these methods to place and size its video view. They read the
        // orientation and the capability data on every call, so their results follow rotation and
        // the capability reply.
        playerManager.setVideoViewCallback(object : VMSPlayerManager.VideoViewCallback {
            override fun onVideoViewAdd() {
                preview_video_viewHolder?.let { playerManager.addVideoViewSafely(it) }
            }

            override fun onGetScaleMode(): ScaleMode {
                // Corridor rotation always uses AspectFit. Otherwise a fisheye device or landscape
                // uses Fill, and a regular camera in portrait uses AspectFit.
                return if (playerManager.isCorridorRotateClockWise) {
                    ScaleMode.AspectFit  // 走廊模式：比例适应
                } else {
                    if (playerManager.moduleSpec.isSupportFishEye || isLandscape()) {
                        ScaleMode.Fill
                    } else {
                        ScaleMode.AspectFit  // 比例适应
                    }
                }
            }

            override fun onGetDisplayRatio(): Float? {
                // The fisheye check comes first, so a fisheye device gets 1:1 even in corridor
                // rotation. Any other device outside corridor mode gets 9:16, whatever the
                // orientation.
                if (deviceCapability.moduleSpec.isSupportFishEye) return 1f          // 1：1
                if (playerManager.isCorridorRotateClockWise) return 16f / 9f         // 走廊模式

                return 9f / 16f     // 竖屏播放器窗口比例
            }

            //如果是竖屏，则需要把画幅往上偏移状态栏高度的一半
            override fun onGetVerticalOffset(): Int {
                // For example, in portrait with a 72 px status bar the frame moves up by 36 px;
                // landscape and fisheye devices stay at 0.
                if (isLandscape() || deviceCapability.moduleSpec.isSupportFishEye) {
                    return 0
                }
                return -TPScreenUtil.getStatusBarHeight(applicationContext) / 2
            }

            override fun isHandleTouchEvent(): Boolean {
                //true:画面的手势交由sdk处理
                return true
            }
        })

        playerManager.setPlayStatusCallback(object : VMSPlayerManager.PlayStatusCallback {
            override fun onStatusChange(playerAllStatus: PlayerAllStatus) {
                Log.d(TAG, "playerAllStatus=${TPUtils.toJson(playerAllStatus)}")
                // Status 1 shows the loading view and 2 and 3 show the video. Any other value asks
                // playerManager for a text matching channelFinishReason and shows it in the retry
                // layout. updateStatusView then runs for every status.
                when (playerAllStatus.channelStatus) {
                    1 -> {
                        playerShowLoading(playerAllStatus.loadingProgress.toInt())
                    }
                    2 -> {
                        playerDismissLoading(true, "")

                        // Removing the callback first keeps a single pending hide and restarts the
                        // 5 s delay.
                        delayHandler.removeCallbacks(removeOperationRunnable)
                        delayHandler.postDelayed(removeOperationRunnable, 5000)
                    }
                    3 -> {
                        playerDismissLoading(true, "")
                    }
                    else -> {
                        val playerFinishMessage =
                            playerManager.getPlayerFinishMessage(playerAllStatus.channelFinishReason)
                        playerDismissLoading(false, playerFinishMessage)
                    }
                }
                updateStatusView(playerAllStatus)
            }

            override fun onPlayTimeUpdate(progressTime: Long) {
            }

            override fun onQualityChange(quality: Int) {
                updateQualityView(quality)
            }

            override fun onVolumeChange(enable: Boolean) {
                updateVolumeView(enable)
            }

            override fun onGetDeviceInfo(errorCode: Int) {
                // A successful device info reply re-runs updateStatusView with the player's
                // current status.
                if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                    updateStatusView(playerManager.playerStatus)
                }
            }
        })

    }

    private fun initView() {
        Log.d(TAG, "initView")
        playback_operation_layout = findViewById(R.id.playback_operation_layout)
        preview_video_viewHolder = findViewById(R.id.preview_video_viewHolder)
        preview_title_bar = findViewById(R.id.preview_title_bar)
        full_screen = findViewById(R.id.full_screen)
        playback_playerStatus_retry_layout =
            findViewById(R.id.playback_playerStatus_retry_layout)
        playback_playerStatus_failTips_tv = findViewById(R.id.playback_playerStatus_failTips_tv)
        preview_record = findViewById(R.id.preview_record)
        snapshot = findViewById(R.id.snapshot)
        vod_loading = findViewById(R.id.vod_loading)
        playback_setVolume_btn = findViewById(R.id.playback_setVolume_btn)
        playback_toggle_btn = findViewById(R.id.playback_toggle_btn)
        hd = findViewById(R.id.hd)
        playback_playerStatus_loading_tv = findViewById(R.id.playback_playerStatus_loading_tv)
        talk = findViewById(R.id.talk)
        record_img = findViewById(R.id.record_img)
        operation_layout = findViewById(R.id.operation_layout)
        preview_record_time_iv = findViewById(R.id.preview_record_time_iv)
        preview_operation_detail_layout = findViewById(R.id.preview_operation_detail_layout)
        preview_title_bar?.apply {
            updateBackgroundResource(com.jaltatia.smbcloudbizcommon.R.drawable.shape_title_bar_light)
            // 给 title_bar 设置状态栏高度的顶部间距
            layoutParams = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                // With isFitSystemWindows returning false, the margin equals the status bar
                // height.
                topMargin =
                    if (this@PreviewActivity.isFitSystemWindows()) 0 else TPScreenUtil.getStatusBarHeight(context)
            }

            // The title bar's back button goes through onBackPressed, so it also leaves landscape
            // or closes an open panel before leaving the screen.
            updateLeftImage(com.jaltatia.smbcloudbizcommon.R.drawable.tpfoundation_back_dark) {
                onBackPressed()
            }

            updateDividerVisibility(View.GONE)

            Log.d(TAG, "updateCenterText")
            updateCenterText("我的摄像机", ContextCompat.getColor(context, R.color.white))

            updateCenterSubText(
                "${deviceBean.deviceName}-${deviceBean.qrCode}",
                ContextCompat.getColor(context, R.color.white)
            )
        }

        full_screen?.setOnClickListener {
            // Only the requested orientation is set here; the views are rebuilt when the
            // configuration change arrives.
            requestedOrientation =
                if (!isLandscape()) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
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

        playback_setVolume_btn?.setOnClickListener {
            toggleVolume()
        }
        playback_toggle_btn?.setOnClickListener {
            resumeOrPause()
        }

        hd?.setOnClickListener {
            changeQuality()
        }
    }

    /**
     * 发起拉流
     */
    private fun restartPreview() {
        if (streamUrl.isNotEmpty()) {
            playerManager.restartPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with stop in onPause, so coming back to the screen pulls the stream again once a
        // stream URL is known.
        restartPreview()
    }

    override fun onPause() {
        super.onPause()
        playerManager.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The traffic counter is stopped as well, so its callback no longer writes into the views.
        playerManager.release()
        trafficStatsRunnable.stop()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A touch down anywhere shows the hidden playback bar, and the event is still dispatched
        // normally, so the tap also reaches its target.
        if (ev.action == MotionEvent.ACTION_DOWN &&
            playback_operation_layout?.isShown == false
        ) {
            playback_operation_layout?.visibility = View.VISIBLE
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 播放 loading
     */
    private fun playerShowLoading(loadingProgress: Int) {
        // Hides both the video and the retry layout while the spinner is visible.
        preview_video_viewHolder?.visibility = View.GONE
        playback_playerStatus_retry_layout?.visibility = View.GONE
        vod_loading?.visibility = View.VISIBLE
    }

    /**
     * 播放 dismiss loading
     * @param success：true 加载的时候不显示提示；false 加载失败的时候显示错误信息
     */
    private fun playerDismissLoading(success: Boolean, errorCodeText: String) {
        Log.d(TAG, "playerDismissLoading success=$success errorCodeText=$errorCodeText")
        if (success) {
            Log.d(TAG, "playerDismissLoading")
            preview_video_viewHolder?.visibility = View.VISIBLE
            playback_playerStatus_retry_layout?.visibility = View.GONE
        } else {
            preview_video_viewHolder?.visibility = View.GONE
            playback_playerStatus_retry_layout?.visibility = View.VISIBLE

            playback_playerStatus_failTips_tv?.text = errorCodeText
        }
        // The spinner is hidden in both branches.
        vod_loading?.visibility = View.GONE
    }

    /**
     * 更新播放器的视图
     * @param playerAllStatus 播放器状态
     */
    private fun updateStatusView(playerAllStatus: PlayerAllStatus) {
        Log.d(TAG, "updateStatusView")
        // Play/pause stays enabled while paused, but snapshot, record, talk, full screen and
        // volume need active playback.
        val playing = playerAllStatus.isPlaying
        hd?.apply {
            updateQualityView(playerAllStatus.quality)
        }
        playback_toggle_btn?.let {
            isViewEnable(it, playerAllStatus.isPlaying || playerAllStatus.isPaused)
            updateResumePauseView(playerAllStatus.isPaused)
        }
        snapshot?.let {
            isViewEnable(it, playing)
        }
        preview_record?.let {
            isViewEnable(it, playing)
        }

        talk?.let {
            isViewEnable(it, playing)
        }

        full_screen?.let {
            isViewEnable(it, playing)
        }

        playback_setVolume_btn?.let {
            isViewEnable(it, playing)
        }
        // The volume button is visible only when the device reports microphone support, and its
        // icon follows whether playVolume is above 0.
        playback_setVolume_btn?.apply {
            isViewEnable(this, playing)
            visibility =
                if (deviceCapability.moduleSpec.isSupportMicrophone) View.VISIBLE else View.GONE
            updateVolumeView(playerAllStatus.playVolume > 0)
        }

        // The talk listener is set again on each status update. It asks for the microphone
        // permission first and opens the talk panel only if that is granted.
        talk?.setOnClickListener {
            requestAudioPermission {
                if (!it)
                    showToast("无麦克风权限，无法对讲")
                else
                    showDeviceTalkFragment()
            }
        }
    }

    private fun isSupportSceneFlip(): Boolean {
        return (deviceBean.isDirectedIPC && !deviceCapability.moduleSpec.isSupportFishEye)
    }

    /**
     * 切换音量控制
     */
    private fun toggleVolume() {
        // The icon is not changed here; it is updated later through onVolumeChange.
        if (playerManager.playerStatus.playVolume > 0) {
            playerManager.changeVolume(false)
        } else {
            playerManager.changeVolume(true)
        }
    }

    private fun updateVolumeView(enable: Boolean) {
        playback_setVolume_btn?.apply {
            if (enable) setImageResource(R.mipmap.voice_open) else setImageResource(R.mipmap.voice_close)
        }
    }

    /**
     * 暂停/继续
     */
    private fun resumeOrPause() {
        val playerStatus = playerManager.playerStatus
        // When the player is neither playing nor paused, no call is made, but the icon is still
        // refreshed from the status read at the start.
        if (playerStatus.isPlaying) {
            playerManager.pause()
        } else if (playerStatus.isPaused) {
            playerManager.resume()
        }

        updateResumePauseView(playerStatus.isPaused)
    }

    private fun updateResumePauseView(isPause: Boolean) {
        playback_toggle_btn?.apply {
            // A paused state shows R.mipmap.playing, and any other state shows R.mipmap.pause.
            if (isPause) {
                setImageResource(R.mipmap.playing)
            } else {
                setImageResource(R.mipmap.pause)
            }
        }
    }

    /**
     * 切换清晰度
     */
    private fun changeQuality() {
        val quality = playerManager.playerStatus.quality
        // Toggles between VGA and HD. Any other quality, such as THIRD, only shows a toast.
        if (quality == Resolution.VGA.value) {
            playerManager.changeQuality(Resolution.HD)
        } else if (quality == Resolution.HD.value) {
            playerManager.changeQuality(Resolution.VGA)
        } else {
            showToast("暂无不支持超高清")
        }
    }

    /**
     * 更新清晰度
     */
    private fun updateQualityView(quality: Int) {
        // HD and THIRD share the hd icon; VGA and any unknown value show sd.
        if (quality == Resolution.VGA.value) {
            hd?.setImageResource(R.mipmap.sd)
        } else if (quality == Resolution.HD.value) {
            hd?.setImageResource(R.mipmap.hd)
        } else if (quality == Resolution.THIRD.value) {
            hd?.setImageResource(R.mipmap.hd)
        } else {
            hd?.setImageResource(R.mipmap.sd)
        }
    }

    /**
     * 截图
     */
    private fun snapShot() {
        requestStoragePermission { hasPermission ->
            if (!hasPermission) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            // generateFilePath creates an empty .jpg first. A failed snapshot deletes that file,
            // and a success scans the returned url so the gallery lists it.
            val filePath = generateFilePath(".jpg")
            Log.d(TAG, "filePath=$filePath")
            playerManager.snapShot(
                filePath,
                object : VMSPlayerManager.SnapShotCallback {
                    override fun onSnapShot(errorCode: Int, url: String) {
                        if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                            MediaScannerConnection.scanFile(
                                this@PreviewActivity,
                                arrayOf(url),
                                null,
                                null
                            )
                            showToast("截图已经保存到相册\n$url")
                        } else {
                            File(filePath).delete()
                            showToast(SMBCloudSDKConstants.getSnapshotFinishReason(errorCode))
                        }
                    }
                })
        }
    }

    /**
     * 录像
     */
    private val recordCallback = object : VMSPlayerManager.RecordCallback {
        // Shows the elapsed time while recording; formatTimeToString reads duration as seconds.
        override fun onRecording(duration: Long) {
            preview_record_time_iv?.apply {
                this.visibility = View.VISIBLE
                this.text = formatTimeToString(duration)
            }
        }

        // Finishing always hides the timer and resets the record icon. A failure also deletes the
        // file at url.
        override fun onFinish(errorCode: Int, url: String) {
            preview_record_time_iv?.apply { this.visibility = View.GONE }
            record_img?.setImageResource(R.mipmap.record)
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                MediaScannerConnection.scanFile(
                    this@PreviewActivity,
                    arrayOf(url),
                    null,
                    null
                )
                showToast("录像已经保存到相册\n$url")
            } else {
                File(url).delete()
                showToast(SMBCloudSDKConstants.getRecordFinishReason(errorCode))
            }
        }
    }

    private fun record() {
        // The callback is set again on every tap, before the permission check.
        playerManager.setRecordCallback(recordCallback)
        requestStoragePermission { hasPermission ->
            if (!hasPermission) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            // The icon switches right away; the timer and the final icon come from recordCallback.
            if (playerManager.isRecording) {
                playerManager.stopRecord()
                record_img?.setImageResource(R.mipmap.record)
            } else {
                record_img?.setImageResource(R.mipmap.recording)
                val filePath = generateFilePath(".mp4")
                playerManager.startRecord(filePath)
            }
        }
    }

    /**
     * 预置截图
     */
    private fun presetSnapshot() {
        // Follows the same flow as snapShot through presetSnapshot, but a success only scans the
        // file and shows no toast.
        requestStoragePermission { hasPermission ->
            if (!hasPermission) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            val filePath = generateFilePath(".jpg")
            playerManager.presetSnapshot(
                filePath,
                object : VMSPlayerManager.SnapShotCallback {
                    override fun onSnapShot(errorCode: Int, url: String) {
                        if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                            MediaScannerConnection.scanFile(
                                this@PreviewActivity,
                                arrayOf(url),
                                null,
                                null
                            )
                        } else {
                            File(filePath).delete()
                            showToast(SMBCloudSDKConstants.getSnapshotFinishReason(errorCode))
                        }
                    }
                })
        }
    }

    /**
     * The talk panel takes the place of the main operation layout. A fragment found by tag is
     * reused as it is, so the listener is attached only to a newly created one. The listener's
     * onFinish stops the talk, clears the talk status callback and swaps the layouts back.
     */
    internal fun showDeviceTalkFragment() {
        Log.d(TAG, "showDeviceTalkFragment")
        preview_operation_detail_layout?.visibility = View.VISIBLE
        operation_layout?.visibility = View.GONE
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        var deviceTalkFragment: Fragment? =
            fragmentManager.findFragmentByTag(DeviceTalkFragment.tag)
        if (deviceTalkFragment == null) {
            deviceTalkFragment = DeviceTalkFragment.newInstance(
                deviceBean,
                deviceCapability.talkCapability,
                playerManager.talkMode.value
            )
            deviceTalkFragment.listener = object : DeviceTalkFragment.AudioButtonListener {
                override fun startTalkMode(
                    talkMode: TalkMode,
                    isNVRTalk: Boolean,
                    speakerSampleRates: ArrayList<Int>,
                    micSampleRates: ArrayList<Int>
                ) {
                    playerManager.startTalk(
                        talkMode,
                        isNVRTalk, speakerSampleRates, micSampleRates
                    )
                }

                override fun startSpeak() {
                    playerManager.startSpeak()
                }

                override fun stopSpeak() {
                    playerManager.stopSpeak()
                }

                override fun onFinish() {
                    playerManager.stopTalk()
                    playerManager.setTalkStatusCallback(null)
                    preview_operation_detail_layout?.visibility = View.GONE
                    operation_layout?.visibility = View.VISIBLE
                }
            }
        }
        // The fragment receives talk status updates only if it implements TalkStatusCallback.
        if (deviceTalkFragment is VMSPlayerManager.TalkStatusCallback) {
            playerManager.setTalkStatusCallback(deviceTalkFragment)
        }
        // replace removes whatever occupied the container, including the fisheye panel.
        fragmentTransaction.replace(R.id.preview_operation_detail_layout, deviceTalkFragment)
        fragmentTransaction.commit()
    }

    private fun showFishEyeDisplayModeFragment() {
        // Shares the container with the talk panel and registers this activity as the mode
        // listener, so a chosen mode reaches playerManager.displayMode.
        preview_operation_detail_layout?.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().replace(R.id.preview_operation_detail_layout,
            FishEyeDisplayModeFragment.newInstance(deviceCapability.fishEyeCapability).also { it.fishEyeModeSelectListener = this },
            FishEyeDisplayModeFragment.displayModeTag).commit()
    }

    private fun showSceneFlipFragment() {
    }

    private fun setWaterMarkView() {
    }

    private fun showPTZMotorFragment() {
    }

    private fun startOrStopManualAlarm() {
    }

    override fun onBackPressed() {
        // Back first returns from landscape to portrait. In portrait it closes an open detail
        // panel, ending a running talk through the talk fragment's onFinish, and shows the
        // playback bar. Only when no panel is open does back leave the screen.
        if (isLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            if (preview_operation_detail_layout?.visibility == View.VISIBLE) {
                (supportFragmentManager.findFragmentById(R.id.preview_operation_detail_layout) as? DeviceTalkFragment)?.listener?.onFinish()
                preview_operation_detail_layout?.visibility = View.GONE
                showOperationDetailLayout(false)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * 显示或者隐藏播放操作栏
     * @param hide:true,隐藏；false，显示
     */
    private fun showOperationDetailLayout(hide: Boolean) {
        playback_operation_layout?.visibility = if (hide) View.GONE else View.VISIBLE
    }
}
