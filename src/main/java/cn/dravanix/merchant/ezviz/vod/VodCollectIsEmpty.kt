/*
 * Property reference to VodUiState.isEmpty, passed to collectPartial in the state handler.
 */
package cn.dravanix.merchant.ezviz.vod

import kotlin.reflect.KProperty1

internal val VodCollectIsEmpty: KProperty1<VodUiState, Boolean> = VodUiState::isEmpty
