@file:JvmName("DeviceAudioVolumeActivityKt")

package cn.dravanix.merchant.tplink.player

import android.app.Activity
import android.content.Intent

import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean

/**
 * 启动 DeviceAudioVolumeActivity
 */
fun startDeviceAudioVolumeActivity(activity: Activity, deviceBean: SMBCloudSDKDeviceBean, isSupportMicrophoneVolume: Boolean, isSupportSpeakerVolume: Boolean) {
    // These extra keys must match the ones DeviceAudioVolumeActivity reads. A false flag hides
    // that section and skips its request.
    activity.startActivity(Intent(activity, DeviceAudioVolumeActivity::class.java).apply {
        putExtra("extra_device_bean", deviceBean)
        putExtra("extra_talk_support_microphone_volume", isSupportMicrophoneVolume)
        putExtra("extra_talk_support_speaker_volume", isSupportSpeakerVolume)
    })
}
