/*
 * Wraps a native player instance. The init block creates a native handle from qrCode, mac and
 * channelId, and the other methods pass that handle, together with the current render handle, to
 * external functions for preview, playback, talk, record, snapshot and volume. Each successful
 * preview or playback start yields a new render handle, and the TPRenderManager listener is
 * re-keyed to it so only that handle's views reach SDKPlayerListener. Native status callbacks are
 * posted to the main thread, decoded from the changeModule bit mask and fanned out to listener
 * methods. release() comes last: it drops the listener, clears queued callbacks and frees the
 * native instance.
 */
package com.jaltatia.smbdeveplatsdk.player

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import com.jaltatia.render.TPRenderManager
import com.jaltatia.render.video.TPRenderInterface
import com.jaltatia.render.video.TPTextureGLRenderView
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.bean.PlayerAllStatus
import com.jaltatia.smbdeveplatsdk.bean.PlayerTalkStatus
import com.jaltatia.smbdeveplatsdk.constant.MediaFileType
import com.jaltatia.smbdeveplatsdk.constant.Resolution
import com.jaltatia.smbdeveplatsdk.constant.TalkMode
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKLog

class SMBCloudSDKPlayer internal constructor(
    private val qrCode: String, private val mac: String,
    private val channelId: Int
) {

    val tag = "SMBCloudSDKPlayer"

    /**
     * 0 marks "no render handle". startPreview2 and startPlayback2 treat it as failure, while
     * handlePlayerStatus treats it as a status not tied to one render.
     */
    val invalidHandle = 0L
    /**
     * Render handle from the last successful preview or playback start; 0 until then.
     */
    private var renderHandle = invalidHandle
    /**
     * Native instance, set in init and zeroed by release(). Queued callbacks check it so they can
     * drop themselves after release.
     */
    private var nativePointer = 0L

    interface SDKPlayerListener {

        /**
         * 展示View，要保证在主线程中调用addView
         */
        fun onVideoViewAdd(view: TPTextureGLRenderView?)

        /**
         * 播放状态发生改变时，获取播放状态的回调
         *
         * @param playerAllStatus 与播放器相关的状态
         */
        fun updateStatus(playerAllStatus: PlayerAllStatus)

        fun onSnapShot(error: Int, url: String)

        fun onRecord(error: Int, url: String)

        fun onRecordChange(isRecording: Boolean, time: Long)

        /**
         * 播放时间更新
         */
        fun onPlayTimeUpdate(progressTime: Long)

        fun onVolumeChange(volume: Float)

        fun onQualityChange(quality: Int)

        /**
         * 对讲状态更新
         */
        fun updateTalkStatus(talkStatus: PlayerTalkStatus?)
    }

    var listener: SDKPlayerListener? = null

    /**
     * 渲染节目变化监听，新视图添加时回调给上层
     */
    private val programChangeListener =
        object : TPRenderManager.OnProgramChangeListener {
            override fun onProgramAdd(
                view: TPRenderInterface?,
                handle: Long,
                renderManager: TPRenderManager
            ) {
                SMBCloudSDKLog.d(tag, "onProgramAdd!! render($handle)")
                // Posted to the main thread because onVideoViewAdd requires addView to run there.
                mainHandler.post { addVideoView(view, handle) }
            }

            // These are fixed answers for every handle: frame type 0, no vertex-coordinate
            // listener and no sub video view.
            override fun getVideoFrameType(handle: Long): Int {
                return 0
            }

            override fun onGetContext(handle: Long): Context {
                return SMBCloudSDKContext.getContext()
            }

            override fun isNeedToSetVertexCoordinatesUpdateListener(handle: Long): Boolean {
                return false
            }

            override fun createSubVideoView(videoHandle: Long): Boolean {
                return false
            }

            private fun addVideoView(video: TPRenderInterface?, handle: Long) {
                // The cast accepts null or a TPTextureGLRenderView; any other view type would
                // throw ClassCastException.
                val view = video as TPTextureGLRenderView?
                if (view != null) {
                    //回调返回参数的TPRenderHandle非本实例的TPRenderHandle，表示不属于本实例的过程，直接返回
                    if (handle == renderHandle) {
                        listener?.onVideoViewAdd(view)
                    }
                }
            }
        }

    /**
     * Written by startTalk2 on the caller's thread and read in main-thread callbacks. It decides
     * which of the two callbacks reports talk status.
     */
    @Volatile
    private var nvrTalk = false
    private val mainHandler = Handler(Looper.getMainLooper())

    @Keep
    private fun onPlayerCallback(changeModule: Int, microphone: Boolean, handle: Long) {
        SMBCloudSDKLog.v(
            "playerCallback",
            "changeModule = $changeModule, microphone = $microphone renderHandle = $handle"
        )
        mainHandler.post { handlePlayerStatus(microphone, changeModule, handle) }
    }

    @Keep
    private fun onNVRTalkPlayerCallback(changeModule: Int, microphone: Boolean, handle: Long) {
        SMBCloudSDKLog.v(
            "playerCallback",
            "NVRTalk changeModule = $changeModule, microphone = $microphone renderHandle = $handle"
        )
        // The checks run on the main thread after posting, so a release() that happens in between
        // is seen through the zeroed nativePointer.
        mainHandler.post {
            if (nativePointer == 0L) {
                SMBCloudSDKLog.v(
                    "playerCallback",
                    "player deInit && has remove runnable while still callback"
                )
                return@post
            }
            // Talk status is reported only for microphone events with bit 0x2 or 0x100 while NVR
            // talk is active. Everything else is dropped.
            if (!microphone) return@post
            if (((changeModule and 0x2) > 0 || (changeModule and 0x100) > 0) && nvrTalk) {
                // 获取对讲状态信息
                val talkStatus = getTalkStatusNative(nativePointer, true)
                SMBCloudSDKLog.v("playerCallback", "NVRTalkStatus $talkStatus")
                listener?.updateTalkStatus(talkStatus)
                return@post
            }
        }
    }

    // changeModule 为位掩码，每一位对应一类状态变化
    private fun handlePlayerStatus(microphone: Boolean, changeModule: Int, handle: Long) {
        if (nativePointer == 0L) {
            SMBCloudSDKLog.v(
                "playerCallback",
                "player deInit && has remove runnable while still callback"
            )
            return
        }
        // Microphone events never reach the player-status code below. With bit 0x2 or 0x100 and
        // non-NVR talk they report talk status; otherwise they are ignored.
        if (microphone) {
            if (((changeModule and 0x2) > 0 || (changeModule and 0x100) > 0) && !nvrTalk) {
                // 获取对讲状态信息
                val talkStatus = getTalkStatusNative(nativePointer, false)
                SMBCloudSDKLog.v("playerCallback", "talkStatus $talkStatus")
                listener?.updateTalkStatus(talkStatus)
                return
            }
            return
        }
        // 获取播放器状态信息
        var curPlayerStatusInfo = getPlayerStatusNative(nativePointer, handle, false) ?: return
        SMBCloudSDKLog.v("playerCallback", curPlayerStatusInfo.toString())
        // Status belonging to a different render handle, such as an earlier preview, is dropped
        // here, while a handle of 0 still passes.
        if (handle != invalidHandle && handle != renderHandle) return
        // Each bit is tested separately, so one mask can fire several callbacks. For example, 0x22
        // sends the play time and then the full status.
        if ((changeModule and 0x20) > 0) {
            val playTime = curPlayerStatusInfo.playTime
            SMBCloudSDKLog.d(tag, "PlayTime: $playTime")
            listener?.onPlayTimeUpdate(playTime)
        }
        if ((changeModule and 0x80) > 0) {
            // The native volume is scaled by ten, so playVolume 5 gives 0.5. fakeSilent forces 0
            // regardless of the stored level.
            val volume =
                if (curPlayerStatusInfo.fakeSilent) 0f else curPlayerStatusInfo.playVolume / 10f
            listener?.onVolumeChange(volume)
        }
        // Either bit 0x8 or bit 0x40 reports the recording flag and its duration.
        if ((changeModule and 0x8) > 0 || (changeModule and 0x40) > 0) {
            listener?.onRecordChange(
                curPlayerStatusInfo.isRecording,
                curPlayerStatusInfo.recordDuration
            )
        }
        if ((changeModule and 0x10) > 0) {
            listener?.onQualityChange(curPlayerStatusInfo.quality)
        }
        if ((changeModule and 0x2) > 0) {
            listener?.updateStatus(curPlayerStatusInfo)
        }
    }

    @Keep
    private fun onMediaSaveCallback(handle: Long, type: Int, code: Int, path: String) {
        // The Video type goes to onRecord and the Picture type to onSnapShot; other types are
        // ignored. Unlike the status callbacks, this is not posted to the main thread.
        if (type == MediaFileType.Video.value) {
            listener?.onRecord(code, path)
        } else if (type == MediaFileType.Picture.value) {
            listener?.onSnapShot(code, path)
        }
    }

    @Keep
    private external fun getPlayerStatusNative(
        nativePointer: Long,
        renderHandle: Long,
        isClearCache: Boolean
    ): PlayerAllStatus?

    @Keep
    private external fun updatePlaybackEventTypeNative(
        nativePointer: Long,
        typeList: IntArray?,
        isRemain: Boolean
    )

    @Keep
    private external fun getTalkStatusNative(nativePointer: Long, isNVR: Boolean): PlayerTalkStatus?

    @Keep
    private external fun initNative(qrCode: String, mac: String, channelId: Int): Long

    @Keep
    private external fun changeResolution(nativePointer: Long, handle: Long, resOrdinal: Int)

    @Keep
    private external fun deInitNative(nativePointer: Long)

    @Keep
    private external fun startPreview(
        nativePointer: Long,
        streamUrl: String?,
        streamVersion: String?,
        relayVersion: String?,
        resolution: Int
    ): Long

    @Keep
    private external fun stop(nativePointer: Long, renderHandle: Long)

    @Keep
    private external fun startSpeak(nativePointer: Long, renderHandle: Long, isNVR: Boolean)

    @Keep
    private external fun stopSpeak(nativePointer: Long, renderHandle: Long, isNVR: Boolean)

    @Keep
    private external fun startTalk(
        nativePointer: Long,
        url: String?,
        renderHandle: Long,
        mode: Int,
        speakerSampleRate: ArrayList<Int>?,
        micSampleRate: ArrayList<Int>?,
        isNVR: Boolean,
        isNVRChannel: Boolean
    )

    @Keep
    private external fun stopTalk(nativePointer: Long, renderHandle: Long, isNVR: Boolean)

    @Keep
    private external fun setVolume(nativePointer: Long, renderHandle: Long, volume: Float)

    @Keep
    private external fun setSpeed(
        nativePointer: Long,
        speedNumerator: Int,
        speedDenominator: Int
    )

    @Keep
    private external fun seekTime(nativePointer: Long, seekTime: Long)

    @Keep
    private external fun snapshot(nativePointer: Long, handle: Long, file: String): Boolean

    @Keep
    private external fun pause(nativePointer: Long, handle: Long)

    @Keep
    private external fun resume(nativePointer: Long, handle: Long)

    @Keep
    private external fun startRecord(nativePointer: Long, handle: Long, file: String): Boolean

    @Keep
    private external fun stopRecord(nativePointer: Long, handle: Long)

    @Keep
    private external fun startPlayback(
        nativePointer: Long,
        userId: String?,
        streamUrl: String?,
        streamVersion: String?,
        relayVersion: String?,
        startTime: Long,
        endTime: Long,
        eventTypes: IntArray?,
        speedNumerator: Int,
        speedDenominator: Int
    ): Long

    /**
     * Each read makes a fresh native query without clearing the cache, and the result may be null.
     */
    val playerStatus: PlayerAllStatus?
        get() = getPlayerStatusNative(nativePointer, renderHandle, false)

    fun updatePlaybackEventType(eventTypes: IntArray) {
        updatePlaybackEventTypeNative(nativePointer, eventTypes, false)
    }

    /**
     * Order matters here. The listener and the main-thread queue are cleared before deInit. The
     * queue is cleared again afterwards so nothing posted during deInit runs, and nativePointer is
     * zeroed so any late runnable returns early.
     */
    fun release() {
        TPRenderManager.getInstance().removeProgramChangeListener(programChangeListener)
        listener = null
        SMBCloudSDKLog.v("playerCallback", "release: removeCallbacksAndMessages")
        mainHandler.removeCallbacksAndMessages(null)
        if (nativePointer != 0L) {
            SMBCloudSDKLog.v("playerCallback", "release: deInitNative")
            deInitNative(nativePointer)
            nativePointer = 0
        }
        SMBCloudSDKLog.v("playerCallback", "release: removeCallbacksAndMessages after deInit")
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * This runs after the property initializers above it, so nativePointer's initial 0 is replaced
     * by the native instance.
     */
    init {
        nativePointer = initNative(qrCode, mac, channelId)
    }

    fun startTalk2(
        url: String,
        talkMode: TalkMode,
        nvrTalk: Boolean,
        isNVRChannel: Boolean,
        speakerSampleRates: ArrayList<Int>,
        micSampleRates: ArrayList<Int>
    ) {
        // Stops the running talk using the old nvrTalk value before it is overwritten, so the stop
        // targets the mode that was active.
        stopCurrentTalk()
        this.nvrTalk = nvrTalk
        startTalk(
            nativePointer, url, renderHandle, talkMode.value, speakerSampleRates, micSampleRates,
            nvrTalk, isNVRChannel
        )
    }

    fun stopCurrentTalk() {
        stopTalk(nativePointer, renderHandle, nvrTalk)
    }

    /**
     * Stops both NVR and non-NVR talk, whatever mode is recorded.
     */
    fun stopTalk2() {
        stopTalk(nativePointer, renderHandle, true)
        stopTalk(nativePointer, renderHandle, false)
    }

    /**
     * Uses the mode from the last startTalk2 call; nvrTalk stays false until such a call is made.
     */
    fun startSpeak2() {
        startSpeak(nativePointer, renderHandle, nvrTalk)
    }

    fun stopSpeak2() {
        stopSpeak(nativePointer, renderHandle, nvrTalk)
    }


    fun startPreview2(
        streamUrl: String,
        streamVersion: String,
        relayVersion: String,
        resolution: Resolution
    ): Boolean {
        // On an invalid handle this returns false and keeps the previous render handle and
        // listener registration.
        val handle = startPreview(nativePointer, streamUrl, streamVersion, relayVersion, resolution.value)
        SMBCloudSDKLog.v("startPreview", "RH: $handle, cur: $renderHandle")
        if (handle == invalidHandle) {
            return false
        }
        // Moves the render listener from the old handle (0 on the first start) to the new one
        // before the initial status is pushed, so only the new stream's views are forwarded.
        TPRenderManager.getInstance().removeProgramChangeListener(renderHandle, programChangeListener)
        renderHandle = handle
        TPRenderManager.getInstance().registerProgramChangeListener(renderHandle, programChangeListener)
        // Sends the current status straight away instead of waiting for a native callback.
        playerStatus?.let {
            listener?.updateStatus(it)
        }
        return true
    }

    fun stop2() {
        stop(nativePointer, renderHandle)
    }

    fun setVolume2(volume: Float) {
        setVolume(nativePointer, renderHandle, volume)
    }

    /**
     * Speed is given as a fraction, e.g. 2 and 1 for double speed, and applies to the native
     * instance rather than to a render handle.
     */
    fun setSpeed2(speedNumerator: Int, speedDenominator: Int) {
        setSpeed(nativePointer, speedNumerator, speedDenominator)
    }

    fun seekTo(seekTime: Long) {
        seekTime(nativePointer, seekTime)
    }

    /**
     * The path is passed unchanged, unlike in startRecord2; the native boolean is returned as is.
     */
    fun takeSnapshot(imgUrl: String): Boolean {
        return snapshot(nativePointer, renderHandle, imgUrl)
    }

    fun pause2() {
        pause(nativePointer, renderHandle)
    }

    fun resume2() {
        resume(nativePointer, renderHandle)
    }

    fun startRecord2(videoUrl: String): Boolean {
        return startRecord(nativePointer, renderHandle, "file://$videoUrl")
    }

    fun stopRecord2() {
        stopRecord(nativePointer, renderHandle)
    }

    fun startPlayback2(
        userId: Int,
        streamUrl: String,
        streamVersion: String,
        relayVersion: String,
        startTime: Long,
        endTime: Long,
        eventTypes: IntArray,
        speedNumerator: Int,
        speedDenominator: Int
    ): Boolean {
        // userId is passed as its decimal string, and eventTypes and the speed fraction go to
        // native unchanged.
        val handle = startPlayback(
            nativePointer,
            userId.toString(),
            streamUrl,
            streamVersion,
            relayVersion,
            startTime,
            endTime,
            eventTypes,
            speedNumerator,
            speedDenominator
        )
        // Same failure rule and handle switch as startPreview2: an invalid handle leaves the
        // current render handle and listener in place.
        if (handle == invalidHandle) {
            return false
        }
        TPRenderManager.getInstance().removeProgramChangeListener(renderHandle, programChangeListener)
        renderHandle = handle
        TPRenderManager.getInstance().registerProgramChangeListener(renderHandle, programChangeListener)
        playerStatus?.let {
            listener?.updateStatus(it)
        }
        return true
    }
}
