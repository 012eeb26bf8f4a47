/*
 * Immutable snapshot of the mixed playback screen's state, exposed as a UiState. It holds loading
 * and empty flags, credentials and EZ device details for both back ends, and the lists the screen
 * shows. Every field defaults to false, null or a new empty list, so a bare constructor call gives
 * a blank state.
 */
package cn.dravanix.merchant.ezviz.vod

import cn.dravanix.merchant.extension.UiState
import cn.dravanix.merchant.service.entity.CsrLog
import cn.dravanix.merchant.service.entity.Device
import cn.dravanix.merchant.service.entity.TpToken

import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo

data class VodMixUiState(
    val isLoading: Boolean = false,
    val isEmpty: Boolean = false,
    val ezToken: String? = null,
    val tpToken: TpToken? = null,
    val mEZDeviceInfo: EZDeviceInfo? = null,
    val mEZCameraInfo: EZCameraInfo? = null,
    val recordFiles: MutableList<CsrLog> = mutableListOf(),
    val devices: MutableList<Device> = mutableListOf(),
    val csrLogs: MutableList<CsrLog> = mutableListOf(),
) : UiState
