/*
 * Lets the user read and change a device's microphone and speaker volume, each on its own slider.
 * The top-level starter function packs the device bean and two support flags into the Intent, and
 * the activity reads them back lazily. onCreate requests both current configs and then wires the
 * sliders. The isGet flags are shared between the two read callbacks so that a single loading
 * indicator is dismissed only after both reads finish. The cached configs feed every later set
 * request, and they are updated only after a set succeeds.
 */
package cn.dravanix.merchant.tplink.player

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import cn.dravanix.merchant.databinding.ActivityDeviceControlBinding
import cn.dravanix.merchant.tplink.player.fragment.DeviceTalkFragment

import com.jaltatia.smbcloudbizcommon.TPScreenUtil
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity
import com.jaltatia.smbcloudbizcommon.dialog.VolumeSeekBar
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKMicrophoneConfig
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKSpeakerConfig

import kotlin.LazyThreadSafetyMode

/**
 * 启动 DeviceAudioVolumeActivity
 */
fun startDeviceAudioVolumeActivity(activity: Activity, deviceBean: SMBCloudSDKDeviceBean, isSupportMicrophoneVolume: Boolean, isSupportSpeakerVolume: Boolean) {
    // Uses the same extra keys the activity reads back. Passing false for a flag hides that volume
    // section and skips its read request.
    activity.startActivity(Intent(activity, DeviceAudioVolumeActivity::class.java).apply {
        putExtra(EXTRA_DEVICE_BEAN, deviceBean)
        putExtra(DeviceTalkFragment.EXTRA_TALK_SUPPORT_MICROPHONE_VOLUME, isSupportMicrophoneVolume)
        putExtra(DeviceTalkFragment.EXTRA_TALK_SUPPORT_SPEAKER_VOLUME, isSupportSpeakerVolume)
    })
}

class DeviceAudioVolumeActivity : CommonBaseActivity() {

    //region 视图 ***********************************************************************************
    private lateinit var binding: ActivityDeviceControlBinding

    //endregion 视图 *******************************************************************************

    //region 变量 ***********************************************************************************

    private val deviceBean by lazy(LazyThreadSafetyMode.NONE) { intent.getParcelableExtra<SMBCloudSDKDeviceBean>(EXTRA_DEVICE_BEAN) ?: SMBCloudSDKDeviceBean() }
    /**
     * A missing extra defaults to false, which hides the microphone section and skips its read.
     */
    private val isSupportMicrophoneVolume by lazy(LazyThreadSafetyMode.NONE) { intent.getBooleanExtra(DeviceTalkFragment.EXTRA_TALK_SUPPORT_MICROPHONE_VOLUME, false) }
    private val isSupportSpeakerVolume by lazy(LazyThreadSafetyMode.NONE) { intent.getBooleanExtra(DeviceTalkFragment.EXTRA_TALK_SUPPORT_SPEAKER_VOLUME, false) }
    /**
     * Each flag is true once its read has returned or was skipped as unsupported; each read
     * callback checks the other flag before dismissing the loading indicator.
     */
    private var isGetMicrophoneVolume = false
    private var isGetSpeakerVolume = false
    /**
     * These defaults stay until a read succeeds. Set requests resend their other fields, such as
     * mute, unchanged, so a failed read disables that slider: its set would send the defaults.
     */
    private var microphoneConfig = SMBCloudSDKMicrophoneConfig()
    private var speakerConfig = SMBCloudSDKSpeakerConfig()

    /**
     * A channel IPC addresses requests through its parent's QR code and MAC rather than its own.
     */
    private val qrCode: String
        get() = if (deviceBean.isChannelIPC) deviceBean.parentQrCode else deviceBean.qrCode

    private val mac: String
        get() = if (deviceBean.isChannelIPC) deviceBean.parentMac else deviceBean.mac

    /**
     * A directed IPC always uses channel 1 and ignores the bean's channelId; any other device
     * passes its channelId through unchanged.
     */
    private val channelId: Int
        get() = if (deviceBean.isDirectedIPC) 1 else deviceBean.channelId

    //endregion 变量 *******************************************************************************

    //region 内置函数 *******************************************************************************

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initData, because the read callbacks write to its slider
        // and label views.
        binding = ActivityDeviceControlBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initData()
        initView()
    }

    //endregion 内置函数 ***************************************************************************

    //region 初始化 *********************************************************************************

    private fun initData() {
        reqGetVolume()
    }

    private fun initView() {
        binding.deviceControlTitleBar?.also { titleBar ->
            titleBar.updateCenterText("音量控制")
            titleBar.updateLeftImage {
                finish()
            }
            val layoutParams = titleBar.layoutParams as ConstraintLayout.LayoutParams
            // Pushes the title bar down by the status bar height; the layout params are reassigned
            // so the new margin takes effect.
            layoutParams.topMargin = TPScreenUtil.getStatusBarHeight(titleBar.context)
            titleBar.layoutParams = layoutParams
        }
        initMicrophoneVolume()
        initSpeakerVolume()
    }

    /**
     * 初始化麦克风音量设置模块
     */
    private fun initMicrophoneVolume() {
        binding.deviceControlMicrophoneLayout?.visibility =
            if (isSupportMicrophoneVolume) View.VISIBLE else View.GONE
        // During a drag only the percent label changes, and one set request is sent when the touch
        // finishes, with the final progress.
        binding.deviceControlMicrophoneVolumeSeekbar?.setResponseOnTouch(object : VolumeSeekBar.ResponseOnTouch {
            override fun onTouchResponse(progress: Int) {
                binding.deviceControlMicrophonePercentTv?.text = "$progress%"
            }

            override fun onTouchFinish(progress: Int) {
                setMicrophoneVolume(progress)
            }
        })
    }

    /**
     * 初始化扬声器音量设置模块
     */
    private fun initSpeakerVolume() {
        binding.deviceControlSpeakerLayout?.visibility = if (isSupportSpeakerVolume) View.VISIBLE else View.GONE
        binding.deviceControlSpeakerVolumeSeekbar?.setResponseOnTouch(object : VolumeSeekBar.ResponseOnTouch {
            override fun onTouchResponse(progress: Int) {
                binding.deviceControlSpeakerPercentTv?.text = "$progress%"
            }

            override fun onTouchFinish(progress: Int) {
                setSpeakerVolume(progress)
            }
        })
    }

    //endregion 初始化 *****************************************************************************

    //region 功能 ***********************************************************************************

    /**
     * 获取音量相关配置
     */
    private fun reqGetVolume() {
        reqGetMicrophoneVolume()
        reqGetSpeakerVolume()
    }

    /**
     * 获取麦克风音量
     */
    private fun reqGetMicrophoneVolume() {
        // An unsupported section counts as already read, so the speaker callback alone can dismiss
        // the loading indicator.
        if (!isSupportMicrophoneVolume) {
            isGetMicrophoneVolume = true
            return
        }
        isGetMicrophoneVolume = false
        showLoading("")
        SMBCloudSDKContext.reqGetMicrophoneConfig(
            mainScope,
            qrCode,
            mac,
            channelId
        ) { errorCode, microphoneConfig ->
            isGetMicrophoneVolume = true
            // When both sections are supported, showLoading runs twice, and only the callback that
            // finds the other read already finished dismisses the indicator. For example, if the
            // microphone returns first, loading stays up until the speaker callback arrives.
            if (isGetSpeakerVolume) {
                dismissLoading()
            }
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                // The whole config is cached, not just the volume, so that later set requests can
                // resend its mute, noise-cancelling and echo-cancelling values.
                this.microphoneConfig = microphoneConfig
                updateMicrophoneVolumeView(microphoneConfig.volume)
            } else {
                // Nothing in this class re-enables the slider afterwards, so a failed read leaves
                // it disabled for the life of the screen.
                binding.deviceControlMicrophoneVolumeSeekbar?.isEnabled = false
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))
            }
        }
    }

    /**
     * 获取扬声器音量
     */
    private fun reqGetSpeakerVolume() {
        if (!isSupportSpeakerVolume) {
            isGetSpeakerVolume = true
            return
        }
        isGetSpeakerVolume = false
        showLoading("")
        SMBCloudSDKContext.reqGetSpeakerConfig(
            mainScope,
            qrCode,
            mac,
            channelId
        ) { errorCode, speakerConfig ->
            isGetSpeakerVolume = true
            if (isGetMicrophoneVolume) {
                dismissLoading()
            }
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                this.speakerConfig = speakerConfig
                updateSpeakerVolumeView(speakerConfig.volume)
            } else {
                binding.deviceControlSpeakerVolumeSeekbar?.isEnabled = false
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))
            }
        }
    }

    /**
     * 设置麦克风音量
     */
    private fun setMicrophoneVolume(volume: Int) {
        // Each set shows its own loading indicator, and its callback dismisses it whatever the
        // result.
        showLoading("")
        // Only the volume comes from the slider; mute and both cancelling settings are copied from
        // the cached config.
        SMBCloudSDKContext.reqSetMicrophoneConfig(
            mainScope,
            qrCode,
            mac,
            channelId,
            microphoneConfig.mute,
            volume,
            microphoneConfig.noiseCancelling,
            microphoneConfig.echoCancelling
        ) { errorCode ->
            dismissLoading()
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                // The cache is updated only on success; a failure puts the view back to it.
                microphoneConfig.volume = volume
                updateMicrophoneVolumeView(volume)
            } else {
                // For example, if the cache holds 40 and a drag to 70 fails, the slider and label
                // both return to 40.
                updateMicrophoneVolumeView(microphoneConfig.volume)
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))
            }
        }
    }

    /**
     * 设置扬声器音量
     */
    private fun setSpeakerVolume(volume: Int) {
        showLoading("")
        // The speaker set request resends the cached mute and outputDeviceType alongside the new
        // volume.
        SMBCloudSDKContext.reqSetSpeakerConfig(
            mainScope,
            qrCode,
            mac,
            channelId,
            speakerConfig.mute,
            volume,
            speakerConfig.outputDeviceType
        ) { errorCode ->
            dismissLoading()
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                // A successful set updates only the cached volume field; the other cached fields
                // keep the values from the last read.
                speakerConfig.volume = volume
                updateSpeakerVolumeView(volume)
            } else {
                updateSpeakerVolumeView(speakerConfig.volume)
                showToast(SMBCloudSDKContext.getErrorCodeMessage(errorCode))
            }
        }
    }

    /**
     * 更新麦克风音量视图
     */
    private fun updateMicrophoneVolumeView(volume: Int) {
        // Updates the slider and its label together so they always show the same value; a volume
        // of 35 sets progress 35 and the text "35%".
        binding.deviceControlMicrophoneVolumeSeekbar?.setProgress(volume)
        binding.deviceControlMicrophonePercentTv?.text = "$volume%"
    }

    /**
     * 更新扬声器音量视图
     */
    private fun updateSpeakerVolumeView(volume: Int) {
        // Same pairing for the speaker: progress and "N%" text are written from the same value.
        binding.deviceControlSpeakerVolumeSeekbar?.setProgress(volume)
        binding.deviceControlSpeakerPercentTv?.text = "$volume%"
    }

    //endregion 功能 *******************************************************************************
}
