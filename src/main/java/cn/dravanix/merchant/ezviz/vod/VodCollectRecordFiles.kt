/*
 * Property reference to VodUiState.recordFiles, passed to collectPartial in the state handler.
 */
package cn.dravanix.merchant.ezviz.vod

import kotlin.reflect.KProperty1

internal val VodCollectRecordFiles: KProperty1<VodUiState, List<VodData>> = VodUiState::recordFiles
