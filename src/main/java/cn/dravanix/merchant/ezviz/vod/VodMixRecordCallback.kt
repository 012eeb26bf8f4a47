package cn.dravanix.merchant.ezviz.vod

import android.util.Log
import com.videogo.openapi.EZOpenSDKListener

/**
 * Receives stream download results: success saves the file, failure only shows a toast with the
 * code.
 */
class VodMixRecordCallback(private val activity: VodMixActivity) : EZOpenSDKListener.EZStreamDownloadCallback {

    override fun onSuccess(filepath: String) {
        Log.d(activity.TAG, "record 将录制的视频保存到相册")
        activity.viewModel.saveVideo(filepath, activity)
    }

    override fun onError(code: EZOpenSDKListener.EZStreamDownloadError) {
        activity.showToast("录像异常 code=$code")
    }
}
