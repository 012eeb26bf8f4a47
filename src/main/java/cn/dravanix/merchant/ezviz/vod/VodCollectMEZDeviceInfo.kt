/*
 * Property reference to VodUiState.mEZDeviceInfo, passed to collectPartial in the state handler.
 */
package cn.dravanix.merchant.ezviz.vod

import com.videogo.openapi.bean.EZDeviceInfo

import kotlin.reflect.KProperty1

internal val VodCollectMEZDeviceInfo: KProperty1<VodUiState, EZDeviceInfo?> = VodUiState::mEZDeviceInfo
