/*
 * Receives the result of a stream download: on success it asks the view model to save the file to
 * the gallery, and on error it shows a toast with the error code.
 */
package cn.dravanix.merchant.ezviz.vod

import android.util.Log

import com.videogo.openapi.EZOpenSDKListener

class VodRecordDownloadCallback(private val activity: VodActivity) : EZOpenSDKListener.EZStreamDownloadCallback {
    override fun onSuccess(filepath: String) {
        Log.d(activity.TAG, "record 将录制的视频保存到相册")
        activity.viewModel.saveVideo(filepath, activity)
    }

    /**
     * The toast shows the SDK's error value as text.
     */
    override fun onError(code: EZOpenSDKListener.EZStreamDownloadError) {
        activity.showToast("录像异常 code=$code")
    }
}
