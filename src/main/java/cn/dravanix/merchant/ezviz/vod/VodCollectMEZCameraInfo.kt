/*
 * Property reference to VodUiState.mEZCameraInfo, passed to collectPartial in the state handler.
 */
package cn.dravanix.merchant.ezviz.vod

import com.videogo.openapi.bean.EZCameraInfo

import kotlin.reflect.KProperty1

internal val VodCollectMEZCameraInfo: KProperty1<VodUiState, EZCameraInfo?> = VodUiState::mEZCameraInfo
