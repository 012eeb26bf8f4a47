// Stand-in for the TP cloud SDK's beans (com.jaltatia.smbdeveplatsdk.bean): the fields the app reads and writes.
package com.jaltatia.smbdeveplatsdk.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.jaltatia.render.common.DisplayMode

// Parcelable beans travel as their Gson form.
internal inline fun <reified T> gsonCreator(): Parcelable.Creator<T> = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), T::class.java)
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}

class SMBCloudSDKDeviceBean : Parcelable {
    var qrCode: String = ""
    var deviceName: String = ""
    var deviceStatus: Int = 0
    var channelId: Int = 0
    var mac: String = ""
    var parentQrCode: String = ""
    var parentMac: String = ""
    var isChannelIPC: Boolean = false
    var isDirectedIPC: Boolean = false

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR = gsonCreator<SMBCloudSDKDeviceBean>()
    }
}

class SMBCloudSDKModuleSpec {
    var isSupportFishEye: Boolean = false
    var isSupportMicrophone: Boolean = false
    var isSupportPlaybackScale: Boolean = false
}

class SMBCloudSDKPlaybackScaleCapability(var speedNumerator: Int = 1, var speedDenominator: Int = 1)

class SMBCloudSDKFishEyeCapability : Parcelable {
    var transTopDisplayModes: List<DisplayMode> = ArrayList()
    var transWallDisplayModes: List<DisplayMode> = ArrayList()

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR = gsonCreator<SMBCloudSDKFishEyeCapability>()
    }
}

/** One audio direction (microphone or speaker) of a talk capability. */
class SMBCloudSDKAudioCapability(var supportVolume: Boolean = false, var samplingRate: ArrayList<Int> = ArrayList())

class SMBCloudSDKTalkCapability : Parcelable {
    var microphoneCapability = SMBCloudSDKAudioCapability()
    var speakerCapability = SMBCloudSDKAudioCapability()
    var isSupportFullDuplex: Boolean = false

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR = gsonCreator<SMBCloudSDKTalkCapability>()
    }
}

class SMBCloudSDKDeviceCapabilityBean {
    var moduleSpec = SMBCloudSDKModuleSpec()
    var playbackScaleCapabilityList: List<SMBCloudSDKPlaybackScaleCapability> = ArrayList()
    var fishEyeCapability = SMBCloudSDKFishEyeCapability()
    var talkCapability = SMBCloudSDKTalkCapability()
}

class PlayerAllStatus {
    var channelStatus: Int = 0
    var channelFinishCode: Int = 0
    var channelFinishReason: Int = 0
    var isPlaying: Boolean = false
    var isPaused: Boolean = false
    var quality: Int = 0
    var playVolume: Int = 0
    var loadingProgress: Int = 0
    var playTime: Long = 0
    var fakeSilent: Boolean = false
    var isRecording: Boolean = false
    var recordDuration: Long = 0
}

class PlayerTalkStatus {
    var status: Int = 0
    var finishReason: Int = 0
    var talkVolume: Int = 0
    var isPlaying: Boolean = false
    var isLoading: Boolean = false
}

/** Times in seconds since the epoch; videoType holds event-type flags (0x01 timing, 0x02 motion). */
class PlaybackEvent(var startTime: Long = 0, var endTime: Long = 0, var videoType: List<Int>? = null)

class DeviceVideoInfo

data class SMBCloudSDKMicrophoneConfig(
    var volume: Int = 0,
    var mute: Boolean = false,
    var noiseCancelling: Boolean = false,
    var echoCancelling: Boolean = false
)

data class SMBCloudSDKSpeakerConfig(var volume: Int = 0, var mute: Boolean = false, var outputDeviceType: Int = 0)
