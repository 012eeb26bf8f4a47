/*
 * Holds the live screen's device and camera info, both null until the ViewModel provides them.
 */
package cn.dravanix.merchant.ezviz

import cn.dravanix.merchant.extension.UiState

import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo

data class LiveUiState(
	val mEZDeviceInfo: EZDeviceInfo? = null,
	val mEZCameraInfo: EZCameraInfo? = null,
) : UiState
