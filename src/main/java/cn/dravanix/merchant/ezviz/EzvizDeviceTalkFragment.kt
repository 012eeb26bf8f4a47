/*
 * Shows the two-way talk panel for a live device: a talk button, a mode switch and a status line.
 * The talking itself is done by whoever sets listener. The host creates the panel with
 * newInstance, sets listener and then reports talk results through onStatusChange, which rewrites
 * the status text and, on failure or an unlisted status, calls listener.onFinish. Once the view
 * exists, initData reads the mode from the arguments. initView then wires the buttons, draws the
 * mode and at once asks the listener to start talking. The mode, the NVR flag and the listener are
 * the state these paths share.
 */
package cn.dravanix.merchant.ezviz

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.dravanix.merchant.databinding.FragmentDeviceTalkBinding

import com.jaltatia.smbcloudbizcommon.R
import com.jaltatia.smbcloudbizcommon.base.CommonBaseFragment
import com.jaltatia.smbcloudbizcommon.base.TouchButton
import com.jaltatia.smbdeveplatsdk.constant.TalkMode
import com.videogo.openapi.EZConstants

/**
 * 设备对讲Fragment
 */
class EzvizDeviceTalkFragment : CommonBaseFragment(), TalkStatusCallback {
    private lateinit var binding: FragmentDeviceTalkBinding
    //是否是NVR对讲
    private var isNVRTalk: Boolean = false
    /**
     * Replaced in initData from the arguments before any view code reads it, and flipped
     * afterwards by the mode switch.
     */
    private var talkMode: TalkMode = TalkMode.HalfDuplex

    companion object {
        /**
         * Used as the fragment manager tag, so the activity can find a panel that is already added
         * instead of adding a second one.
         */
        val tag: String = EzvizDeviceTalkFragment::class.java.name

        const val EXTRA_DEVICE_TALK_MODE = "extra_device_talk_mode"

        /**
         * The mode travels as a plain Int in the arguments bundle, which the framework restores
         * with the fragment; initData maps it back to a TalkMode.
         */
        fun newInstance(talkMode: Int): EzvizDeviceTalkFragment {
            val args = Bundle()
            val fragment = EzvizDeviceTalkFragment()
            args.putInt(EXTRA_DEVICE_TALK_MODE, talkMode)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Must be set before the view is created, because initView calls startTalkMode right away;
     * while it is null, buttons and statuses change only the UI.
     */
    var listener: AudioButtonListener? = null

    interface AudioButtonListener {
        /**
         * 开始讲话
         */
        fun startSpeak()
        /**
         * 停止讲话
         */
        fun stopSpeak()

        /**
         * 切换对讲模式
         */
        fun startTalkMode(talkMode: TalkMode,isNVRTalk:Boolean)

        /**
         * 结束对讲
         */
        fun onFinish()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDeviceTalkBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     *主要实现了视图的显示逻辑
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
    }

    /**
     * 实现了回调，主要实现了提示文字和按钮状态的切换
     */
    override fun onStatusChange(talkStatus: Int, finishReason: String?) {
        when (talkStatus) {
            1 -> {
                //正在建立连接
                var strLoading = "正在建立连接"
                if (isNVRTalk) {
                    strLoading = "正在与录像机建立连接"
                }
                binding.talkAudioNoticeTv?.text = strLoading
            }
            // Half duplex asks the user to hold the button, while full duplex just asks them to
            // speak.
            EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS -> {
                binding.talkAudioNoticeTv?.text = if (talkMode == TalkMode.HalfDuplex) "按住说话" else "请说话"
            }
            EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL -> {
                binding.talkAudioNoticeTv?.text = "点击重试"
                if (null != finishReason) {
                    showToast(finishReason)
                }

                // Failure also ends the session through the host, as the else branch does for
                // statuses not listed here.
                listener?.onFinish()
            }
            EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_STOP -> {
                binding.talkAudioNoticeTv?.text = "已断开连接，点击重试"
            }
            else -> {
                binding.talkAudioNoticeTv?.text = "点击重试"
                listener?.onFinish()
            }
        }

        // Only half duplex uses press-to-talk, so in full duplex the button is disabled whatever
        // the status.
        binding.talkStartAudioButton?.isEnabled = talkMode == TalkMode.HalfDuplex
        // A disabled view fires no click, so tapping the notice restarts talk only after status
        // 114 or 115.
        binding.talkAudioNoticeTv?.isEnabled = talkStatus == EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL || talkStatus == EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_STOP
    }

    private fun initData() {
        val talkMode = arguments?.getInt(EXTRA_DEVICE_TALK_MODE) ?: TalkMode.HalfDuplex.value

        // Any value other than the half-duplex one becomes full duplex; with no arguments at all
        // the result is half duplex.
        this.talkMode = if (talkMode == TalkMode.HalfDuplex.value) TalkMode.HalfDuplex else TalkMode.FullDuplex
    }

    private fun initView() {
        binding.talkStartAudioButton?.setCallback(object : TouchButton.OnUpdateButtonStatus {
            override fun onReleaseButton(view: View) {
                listener?.stopSpeak()
            }

            override fun onTouchButton(view: View) {
                listener?.startSpeak()
            }
        })

        // The icons are redrawn for the new mode before the host restarts the talk in that mode.
        binding.talkSwitchAudioModeIv?.setOnClickListener {
            talkMode = if (talkMode == TalkMode.FullDuplex) TalkMode.HalfDuplex else TalkMode.FullDuplex
            updateView()
            listener?.startTalkMode(talkMode,isNVRTalk)
        }

        binding.talkAudioNoticeTv?.setOnClickListener {
            listener?.startTalkMode(talkMode,isNVRTalk)
        }

        // Talking starts as soon as the panel appears, with no extra tap.
        updateView()
        listener?.startTalkMode(talkMode,isNVRTalk)

        // The root must be focusable and focused to receive key events, or the back listener below
        // never fires.
        val view = requireView()
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Back is consumed only on key up, where it ends the talk and closes the panel as the
        // activity's back does; key down still returns false.
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) listener?.onFinish()
                keyCode == KeyEvent.KEYCODE_BACK
            } else {
                false
            }
        }

        binding.nvrAudioCancelTv?.setOnClickListener {
            listener?.onFinish()
        }
        binding.nvrAudioSetVolumeTv?.visibility = View.GONE
    }

    private fun updateView() {
        // Both images are picked from talkMode alone, so calling this after every mode change
        // keeps them in step.
        binding.talkSwitchAudioModeIv.setImageResource(
            if (talkMode == TalkMode.HalfDuplex) R.drawable.preview_audio_mode_vad else R.drawable.preview_audio_mode_half_duplex
        )
        binding.talkSwitchAudioModeIv?.visibility = View.VISIBLE

        binding.talkStartAudioButton?.setImageResource(
                if (talkMode == TalkMode.FullDuplex) R.drawable.selector_preview_audio_vad_button else R.drawable.selector_preview_audio_half_duplex_button
        )
        // isNVRTalk is assigned only at its declaration in this class, so this label keeps the
        // camera text.
        var strAudioType = "摄像机对讲模式"
        if (isNVRTalk) {
            strAudioType = "NVR对讲模式"
        }

        binding.talkAudioTypeTv?.text = strAudioType
    }
}
