// Stand-in for the TP cloud SDK's SMBCloudSDKContext: SDK setup, request results and the device audio
// settings, answered from TPCloud.
package com.jaltatia.smbdeveplatsdk

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKMicrophoneConfig
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKSpeakerConfig
import kotlinx.coroutines.CoroutineScope

object SMBCloudSDKContext {
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun getContext(): Context = appContext

    fun setAkSk(ak: String, sk: String) = TPCloud.setAkSk(ak, sk)

    fun getLifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    fun isRequestSuccess(code: Int) = code == TPCloud.OK

    fun getErrorCodeMessage(code: Int): String = TPCloud.message(code)

    private fun audioCode(qrCode: String, channelId: Int, config: Any?): Int {
        val code = TPCloud.check(qrCode, channelId)
        return if (code == TPCloud.OK && config == null) TPCloud.ERR_UNSUPPORTED else code
    }

    fun reqGetMicrophoneConfig(
        scope: CoroutineScope, qrCode: String, mac: String, channelId: Int,
        cb: (Int, SMBCloudSDKMicrophoneConfig) -> Unit
    ) {
        val config = TPCloud.device(qrCode)?.microphone
        val code = audioCode(qrCode, channelId, config)
        val answer = if (code == TPCloud.OK) config!!.copy() else SMBCloudSDKMicrophoneConfig()
        TPCloud.answer(scope) { cb(code, answer) }
    }

    fun reqGetSpeakerConfig(
        scope: CoroutineScope, qrCode: String, mac: String, channelId: Int,
        cb: (Int, SMBCloudSDKSpeakerConfig) -> Unit
    ) {
        val config = TPCloud.device(qrCode)?.speaker
        val code = audioCode(qrCode, channelId, config)
        val answer = if (code == TPCloud.OK) config!!.copy() else SMBCloudSDKSpeakerConfig()
        TPCloud.answer(scope) { cb(code, answer) }
    }

    fun reqSetMicrophoneConfig(
        scope: CoroutineScope, qrCode: String, mac: String, channelId: Int, mute: Boolean, volume: Int,
        noiseCancelling: Boolean, echoCancelling: Boolean, cb: (Int) -> Unit
    ) {
        val config = TPCloud.device(qrCode)?.microphone
        var code = audioCode(qrCode, channelId, config)
        if (code == TPCloud.OK && volume !in 0..100) code = TPCloud.ERR_PARAM
        if (code == TPCloud.OK) {
            config!!.mute = mute
            config.volume = volume
            config.noiseCancelling = noiseCancelling
            config.echoCancelling = echoCancelling
        }
        TPCloud.answer(scope) { cb(code) }
    }

    fun reqSetSpeakerConfig(
        scope: CoroutineScope, qrCode: String, mac: String, channelId: Int, mute: Boolean, volume: Int,
        outputDeviceType: Int, cb: (Int) -> Unit
    ) {
        val config = TPCloud.device(qrCode)?.speaker
        var code = audioCode(qrCode, channelId, config)
        if (code == TPCloud.OK && volume !in 0..100) code = TPCloud.ERR_PARAM
        if (code == TPCloud.OK) {
            config!!.mute = mute
            config.volume = volume
            config.outputDeviceType = outputDeviceType
        }
        TPCloud.answer(scope) { cb(code) }
    }
}
