/*
 * Connects the activity to its UI state. For five VodUiState properties it registers a collector
 * with a handler that updates the activity: device info, camera info, record files, the empty flag
 * and the loading flag. Each handler receives only its own property's values.
 */
package cn.dravanix.merchant.ezviz.vod

import cn.dravanix.merchant.extension.StateCollector

import com.blankj.utilcode.util.LogUtils

internal class VodCollectStateHandler(private val activity: VodActivity) : (StateCollector<VodUiState>) -> Unit {
    override fun invoke(collectState: StateCollector<VodUiState>) {
        LogUtils.d("collectState")

        // Device info is registered first, before camera info and the record list, because its
        // handler can replace the whole layout.
        collectState.collectPartial(VodCollectMEZDeviceInfo, VodCollectDeviceInfo(activity))

        collectState.collectPartial(VodCollectMEZCameraInfo, VodCollectCameraInfo(activity))

        collectState.collectPartial(VodCollectRecordFiles, VodCollectRecordFilesHandler(activity))

        collectState.collectPartial(VodCollectIsEmpty, VodCollectEmptyHandler(activity))

        collectState.collectPartial(VodCollectIsLoading, VodCollectLoadingHandler(activity))
    }
}
