/*
 * Keeps VodMixActivity's views in step with the view model by collecting selected properties of
 * VodMixUiState and one-off events, for as long as this suspend function runs. Each watched
 * property updates activity fields such as the current device or log, and then the matching
 * widgets. Log and empty results call getDevices when no device is selected, and the device
 * results then fill in the current device.
 */
package cn.dravanix.merchant.ezviz.vod

import android.content.res.Configuration
import android.view.View
import cn.dravanix.merchant.extension.ToastEvent
import cn.dravanix.merchant.extension.collectSingleEvent
import cn.dravanix.merchant.extension.collectState
import com.blankj.utilcode.util.LogUtils
import com.ezviz.utils.JsonUtils

suspend fun VodMixActivity.collectViewState() {
    viewModel.container.run {
        uiStateFlow.collectState(this@collectViewState) {
            LogUtils.d("collectState")
            collectPartial(VodMixUiState::mEZDeviceInfo) {
                it?.let { ezDeviceInfo ->
                    mDeviceInfo = ezDeviceInfo
                    // For a "C6P" device the preview is square, so in portrait the holder's height
                    // is the screen width; a width of 1080 gives a height of 1080.
                    if (ezDeviceInfo.deviceType.contains("C6P")) {
                        mRealRatio = 1f
                        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                            preview_video_viewHolder?.layoutParams?.apply {
                                height = (mLocalInfo.screenWidth * mRealRatio).toInt()
                            }
                        }
                        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        }
                    }
                }

                LogUtils.d("mEZDeviceInfo= ${JsonUtils.toJson(it)}")
            }
            collectPartial(VodMixUiState::mEZCameraInfo) {
                it?.let { ezCameraInfo ->
                    mCameraInfo = ezCameraInfo
                }

                LogUtils.d("mCameraInfo= ${JsonUtils.toJson(it)}")
            }
            collectPartial(VodMixUiState::devices) {
                if (it.isNotEmpty()) {
                    deviceItemAdapter.setNewInstance(it)
                    deviceListView?.visibility = View.VISIBLE
                    // The old device is cleared before the new one is flagged, so only one item
                    // shows as selected. This assumes currentSelectedDevicePosition is a valid
                    // index in the new list.
                    currentSelectedDevice?.isSelected = false
                    currentSelectedDevice = it[currentSelectedDevicePosition]
                    currentSelectedDevice!!.isSelected = true
                    deviceItemAdapter.notifyDataSetChanged()
                    currentDevice = currentSelectedDevice!!
                }
                LogUtils.d("devices= ${JsonUtils.toJson(it)}")
            }
            collectPartial(VodMixUiState::csrLogs) {
                LogUtils.d("csrLogs ${it.isNotEmpty()}")
                if (it.isNotEmpty()) {
                    if (time > 0) {
                        // Select the last log created after the requested time
                        for (i in it.size - 1 downTo 0) {
                            if (it[i].createdTime != null && it[i].createdTime!! > time) {
                                currentPosition = i
                                break
                            }
                        }
                    } else {
                        currentPosition = 0
                    }
                    // A position left over from a longer list falls back to 0; for example, 5
                    // becomes 0 when only 3 logs arrive.
                    if (currentPosition > it.size - 1) {
                        currentPosition = 0
                    }
                    currentCsrLog = it[currentPosition]
                    currentCsrLog?.isSelected = true
                    adapter.setNewInstance(it)
                    adapter.notifyDataSetChanged()
                    updateRecordView()
                    list?.scrollToPosition(currentPosition)
                    // Until a device has been selected, getDevices is called, and the devices
                    // collector then sets currentSelectedDevice.
                    if (currentSelectedDevice != null) {
                        currentDevice = currentSelectedDevice!!
                    } else {
                        viewModel.getDevices(storeId)
                    }
                }
            }
            collectPartial(VodMixUiState::isEmpty) {
                LogUtils.d("isEmpty $it")
                if (it) {
                    empty?.visibility = View.VISIBLE
                    // Devices are still fetched when there are no logs, so the device list can
                    // appear beside the empty view.
                    viewModel.getDevices(storeId)
                } else {
                    empty?.visibility = View.GONE
                }
            }
            collectPartial(VodMixUiState::isLoading) {
                LogUtils.d("isLoading:$it")
                if (it) {
                    loading?.visibility = View.VISIBLE
                } else {
                    loading?.visibility = View.GONE
                }
                // The record view is refreshed on every loading change, whether it starts or ends.
                updateRecordView()
            }
        }
        singleEventFlow.collectSingleEvent(this@collectViewState) {
            LogUtils.d("collectSingleEvent $it")
            // Only ToastEvent is handled; any other event is just logged.
            when (it) {
                is ToastEvent -> {
                    LogUtils.d("ToastEvent:$it")
                    showToast(it.message)
                }
            }
        }
    }
}
