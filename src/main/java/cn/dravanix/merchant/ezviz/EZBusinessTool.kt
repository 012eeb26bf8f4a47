/*
 * Answers what an Ezviz device can do from the flags on its EZDeviceInfo, so the player screen can
 * decide which controls to offer. A null device counts as supporting neither PTZ nor zoom.
 */
package cn.dravanix.merchant.ezviz

import com.videogo.openapi.EZConstants
import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo

/** Capability checks on an Ezviz device; the capabilities are per device, so the channel is not consulted. */
object EZBusinessTool {

    fun isSupportPTZ(deviceInfo: EZDeviceInfo?, cameraInfo: EZCameraInfo?): Boolean =
        deviceInfo?.isSupportPTZ == true

    fun isSupportZoom(deviceInfo: EZDeviceInfo?, cameraInfo: EZCameraInfo?): Boolean =
        deviceInfo?.isSupportZoom == true

    fun isSupportTalk(deviceInfo: EZDeviceInfo, cameraInfo: EZCameraInfo): EZConstants.EZTalkbackCapability =
        when (deviceInfo.supportTalk) {
            1 -> EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex
            3 -> EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex
            else -> EZConstants.EZTalkbackCapability.EZTalkbackNoSupport
        }
}
