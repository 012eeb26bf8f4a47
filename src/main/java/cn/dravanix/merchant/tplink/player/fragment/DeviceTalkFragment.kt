/*
 * Shows a talk panel for a device and passes the user's actions to a host through
 * AudioButtonListener, while onStatusChange (from VMSPlayerManager.TalkStatusCallback) writes talk
 * status into the views. newInstance stores the device, the talk capability and the mode in
 * arguments. onViewCreated reads the mode, wires the controls and at once asks the listener to
 * start talking. After that, each status update sets the notice text, the progress bar and which
 * controls are enabled. Finished or unknown states call onFinish. The listener must be set before
 * the view is created, or that first start request is skipped.
 */
package cn.dravanix.merchant.tplink.player.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible

import cn.dravanix.merchant.databinding.FragmentDeviceTalkBinding
import cn.dravanix.merchant.tplink.player.EXTRA_DEVICE_BEAN
import cn.dravanix.merchant.tplink.player.startDeviceAudioVolumeActivity

import com.jaltatia.smbcloudbizcommon.R
import com.jaltatia.smbcloudbizcommon.base.CommonBaseFragment
import com.jaltatia.smbcloudbizcommon.base.TouchButton
import com.jaltatia.smbcloudbizcommon.dialog.TipsDialog
import com.jaltatia.smbdeveplatsdk.bean.PlayerTalkStatus
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKTalkCapability
import com.jaltatia.smbdeveplatsdk.constant.TalkMode
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager

/**
 * The host owns the talk session: it registers this fragment for status callbacks and carries out
 * the requests sent through listener.
 */
class DeviceTalkFragment : CommonBaseFragment(), VMSPlayerManager.TalkStatusCallback {

    companion object {

        val tag = DeviceTalkFragment::class.java.name

        const val EXTRA_DEVICE_TALK_MODE = "extra_device_talk_mode"
        const val EXTRA_TALK_CAPABILITY = "extra_talk_capability"
        const val EXTRA_TALK_SUPPORT_MICROPHONE_VOLUME =
            "extra_talk_support_microphone_volume"
        const val EXTRA_TALK_SUPPORT_SPEAKER_VOLUME =
            "extra_talk_support_speaker_volume"

        /**
         * talkMode is stored as a raw Int, and initData maps it back to a TalkMode.
         */
        fun newInstance(
            deviceBean: SMBCloudSDKDeviceBean,
            talkCapability: SMBCloudSDKTalkCapability, talkMode: Int
        ) =
            DeviceTalkFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_DEVICE_BEAN, deviceBean)
                    putParcelable(EXTRA_TALK_CAPABILITY, talkCapability)
                    putInt(EXTRA_DEVICE_TALK_MODE, talkMode)
                }
            }
    }

    /**
     * Lazy with no locking, so it is only safe to read from the main thread. If the argument is
     * missing, a default bean is used, so later reads never see null.
     */
    private val deviceBean by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<SMBCloudSDKDeviceBean>(EXTRA_DEVICE_BEAN)
            ?: SMBCloudSDKDeviceBean()
    }

    /**
     * Uses a default capability if none was passed, so the sampling-rate lists and volume flags
     * read below always come from some object.
     */
    private val talkCapability by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<SMBCloudSDKTalkCapability>(EXTRA_TALK_CAPABILITY)
            ?: SMBCloudSDKTalkCapability()
    }

    private val isSupportMicrophoneVolume: Boolean
        get() = talkCapability.microphoneCapability.supportVolume

    private val isSupportSpeakerVolume: Boolean
        get() = talkCapability.speakerCapability.supportVolume

    /**
     * Holds the current mode. initData sets it from arguments, and the mode-switch click flips it.
     */
    private var talkMode: TalkMode = TalkMode.HalfDuplex
    private var isNVRTalk: Boolean = false

    var listener: AudioButtonListener? = null

    private lateinit var binding: FragmentDeviceTalkBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDeviceTalkBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        initView()
    }

    /**
     * The status codes and finish reasons are compared as plain Ints. Any status not handled here
     * falls to the last branch, which ends the session.
     */
    override fun onStatusChange(talkStatus: PlayerTalkStatus) {
        val noticeString: String
        when (talkStatus.status) {
            // connecting
            1 -> {
                noticeString = if (isNVRTalk) {
                    "正在与录像机建立连接"
                } else {
                    "正在与\"${deviceBean.deviceName}\"建立连接"
                }
                // Progress starts at zero while connecting. Once talking, the talking branch fills
                // it from talkVolume on each update.
                binding.talkAudioNoticeTv?.text = noticeString
                binding.talkAudioProgressBar?.progress = 0
            }
            // talking
            2 -> {
                noticeString = if (talkMode == TalkMode.HalfDuplex) {
                    "按住说话"
                } else {
                    "请说话"
                }
                binding.talkAudioNoticeTv?.text = noticeString
                binding.talkAudioProgressBar?.progress = talkStatus.talkVolume
            }
            // disconnected
            6 -> {
                binding.talkAudioNoticeTv?.text = "已断开连接，点击重试"
            }
            // finished
            5 -> {
                binding.talkAudioNoticeTv?.text = "点击重试"
                // finishReason is checked only for status 5. Every finish, whatever its reason,
                // still ends with onFinish below.
                when (talkStatus.finishReason) {
                    // talk could not be started
                    3 -> {
                        showToast("通话开启失败，请重试")
                    }
                    // device cannot decode the app's audio
                    4 -> {
                        // Shown as a dialog rather than a toast. The single button only dismisses
                        // it, and childFragmentManager ties the dialog to this fragment.
                        TipsDialog.newInstance(
                            "无法开启通话",
                            "抱歉，摄像机无法解析APP的语音", true, true
                        ).addButton(2, "知道了")
                            .setOnClickListener { _, dialog ->
                                dialog.dismiss()
                            }.show(childFragmentManager)
                    }
                    // device is busy with another talk
                    5, 8, 58 -> {
                        showToast("设备正在通话中，请稍后再试")
                    }
                    else -> {
                        showToast("网络出了点问题，请重试")
                    }
                }
                listener?.onFinish()
            }
            else -> {
                binding.talkAudioNoticeTv?.text = "点击重试"
                listener?.onFinish()
            }
        }

        // Applies after every branch. Press-to-talk works only in half duplex while audio plays;
        // in full duplex the button stays disabled.
        binding.talkStartAudioButton?.isEnabled =
            talkMode == TalkMode.HalfDuplex && talkStatus.isPlaying
        binding.talkAudioProgressBar?.visibility =
            if (talkStatus.isPlaying || talkStatus.isLoading) View.VISIBLE else View.GONE
        // The notice text doubles as the retry control. It is clickable only when nothing is
        // playing or loading, so tapping during a session does not restart it.
        binding.talkAudioNoticeTv?.isEnabled = !talkStatus.isPlaying && !talkStatus.isLoading
    }

    private fun initData() {
        // getInt returns 0 for a missing key, so the HalfDuplex fallback only applies when
        // arguments itself is null. Any value other than HalfDuplex.value becomes FullDuplex.
        val talkModeInt = arguments?.getInt(EXTRA_DEVICE_TALK_MODE)
            ?: TalkMode.HalfDuplex.value
        talkMode = if (talkModeInt == TalkMode.HalfDuplex.value) {
            TalkMode.HalfDuplex
        } else {
            TalkMode.FullDuplex
        }
    }

    private fun initView() {
        // Touching the button starts sending audio and releasing it stops, giving press-to-talk.
        binding.talkStartAudioButton?.setCallback(object : TouchButton.OnUpdateButtonStatus {
            override fun onReleaseButton(v: View) {
                listener?.stopSpeak()
            }

            override fun onTouchButton(v: View) {
                listener?.startSpeak()
            }
        })
        // Flips the mode, refreshes the icons, then asks the listener to start again with the new
        // mode and both capabilities' sampling rates.
        binding.talkSwitchAudioModeIv?.setOnClickListener {
            talkMode = if (talkMode == TalkMode.FullDuplex) {
                TalkMode.HalfDuplex
            } else {
                TalkMode.FullDuplex
            }
            updateView()
            listener?.startTalkMode(
                talkMode, isNVRTalk,
                talkCapability.speakerCapability.samplingRate,
                talkCapability.microphoneCapability.samplingRate
            )
        }
        binding.talkAudioNoticeTv?.setOnClickListener {
            listener?.startTalkMode(
                talkMode, isNVRTalk,
                talkCapability.speakerCapability.samplingRate,
                talkCapability.microphoneCapability.samplingRate
            )
        }
        // Sets the visuals before the first start request, so the icons match the mode from
        // arguments.
        updateView()
        listener?.startTalkMode(
            talkMode, isNVRTalk,
            talkCapability.speakerCapability.samplingRate,
            talkCapability.microphoneCapability.samplingRate
        )

        // Swallow the release of the back key while this view has focus
        requireView().apply {
            // The view must be focusable in touch mode and hold focus, or the key listener below
            // never receives back-key events.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the back key's ACTION_UP is consumed. ACTION_DOWN and every other key
                    // return false and carry on as normal.
                    true
                } else {
                    false
                }
            }
        }

        binding.nvrAudioCancelTv?.setOnClickListener {
            listener?.onFinish()
        }

        binding.nvrAudioSetVolumeTv?.setOnClickListener {
            startDeviceAudioVolumeActivity(
                requireActivity(), deviceBean,
                isSupportMicrophoneVolume, isSupportSpeakerVolume
            )
        }
        // The volume entry is shown only if the microphone or the speaker supports volume.
        binding.nvrAudioSetVolumeTv?.isVisible =
            isSupportMicrophoneVolume || isSupportSpeakerVolume
    }

    private fun updateView() {
        binding.talkSwitchAudioModeIv?.setImageResource(
            if (talkMode == TalkMode.HalfDuplex) {
                R.drawable.preview_audio_mode_vad
            } else {
                R.drawable.preview_audio_mode_half_duplex
            }
        )
        // The mode switch is hidden when the capability does not support full duplex, which leaves
        // half duplex as the only mode the user can pick.
        binding.talkSwitchAudioModeIv?.isVisible = talkCapability.isSupportFullDuplex
        binding.talkStartAudioButton?.setImageResource(
            if (talkMode == TalkMode.FullDuplex) {
                R.drawable.selector_preview_audio_vad_button
            } else {
                R.drawable.selector_preview_audio_half_duplex_button
            }
        )
        binding.talkAudioTypeTv?.text = if (isNVRTalk) {
            "NVR对讲模式"
        } else {
            "摄像机对讲模式"
        }
    }

    interface AudioButtonListener {

        /**
         * Sampling rates are passed as the capability lists themselves: speaker rates first, then
         * microphone rates.
         */
        fun startTalkMode(
            talkMode: TalkMode,
            isNVRTalk: Boolean,
            speakerSampleRates: ArrayList<Int>,
            micSampleRates: ArrayList<Int>
        )

        fun startSpeak()

        fun stopSpeak()

        fun onFinish()

    }
}
