/*
 * Immutable UiState for single-device playback: loading and empty flags, optional EZ device and
 * camera info, and the VodData files, all blank by default.
 */
package cn.dravanix.merchant.ezviz.vod

import cn.dravanix.merchant.extension.UiState

import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo

data class VodUiState(
    val isLoading: Boolean = false,
    val isEmpty: Boolean = false,
    val mEZDeviceInfo: EZDeviceInfo? = null,
    val mEZCameraInfo: EZCameraInfo? = null,
    val recordFiles: List<VodData> = mutableListOf(),
) : UiState
