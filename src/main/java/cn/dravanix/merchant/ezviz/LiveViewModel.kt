/*
 * Keeps live-view UI state and runs camera SDK calls off the main thread. getDeviceInfo writes the
 * device and its matching camera into the private container, which callers read through the
 * read-only one. setVideoLevel and saveVideo leave that state unchanged. Each call launches in
 * viewModelScope, so pending work is cancelled when the ViewModel is cleared.
 */
package cn.dravanix.merchant.ezviz

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.dravanix.merchant.extension.Container
import cn.dravanix.merchant.extension.MutableContainer
import cn.dravanix.merchant.extension.UiEvent
import cn.dravanix.merchant.extension.containers
import com.blankj.utilcode.util.LogUtils
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveViewModel : ViewModel() {

    private val _container: MutableContainer<LiveUiState, UiEvent> by containers(LiveUiState())

    /**
     * Exposes the same container under its read-only type, so only this class updates the state.
     */
    val container: Container<LiveUiState, UiEvent> = _container

    fun getDeviceInfo(deviceSerial: String, cameraNo: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                LogUtils.d("[当前线程：${Thread.currentThread().name}]")
                val deviceInfo = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial)
                // The device is stored first, then a second update picks its camera, e.g. cameraNo
                // 1 selects the list entry whose cameraNo is 1.
                _container.updateState {
                    copy(
                        mEZDeviceInfo = deviceInfo
                    )
                }
                // A null deviceInfo, or no camera matching cameraNo, sets cameraInfo to null.
                _container.updateState {
                    copy(
                        mEZCameraInfo = deviceInfo?.cameraInfoList?.firstOrNull { it.cameraNo == cameraNo })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setVideoLevel(deviceSerial: String, cameraNo: Int, videoLevel: EZConstants.EZVideoLevel) {
        viewModelScope.launch(Dispatchers.Default) {
            LogUtils.d("[当前线程：${Thread.currentThread().name}]")
            try {
                // SDK failures are only printed, and no state is updated either way.
                EZOpenSDK.getInstance()
                    .setVideoLevel(deviceSerial, cameraNo, videoLevel.videoLevel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun saveVideo(filepath: String, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // Waits three seconds before copying the file at filepath into the album.
            delay(3000)
            // 保存录像到相册
            EZUtils.saveVideo2Album(context, File(filepath))
        }
    }


}
