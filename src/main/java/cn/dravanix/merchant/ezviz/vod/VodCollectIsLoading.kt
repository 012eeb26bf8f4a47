/*
 * Property reference to VodUiState.isLoading, passed to collectPartial in the state handler.
 */
package cn.dravanix.merchant.ezviz.vod

import kotlin.reflect.KProperty1

internal val VodCollectIsLoading: KProperty1<VodUiState, Boolean> = VodUiState::isLoading
