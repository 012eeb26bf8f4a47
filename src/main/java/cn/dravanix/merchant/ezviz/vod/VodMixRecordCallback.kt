package cn.dravanix.merchant.ezviz.vod

import android.media.MediaScannerConnection
import android.util.Log
import android.view.View

import cn.dravanix.merchant.tplink.player.formatTimeToString

import com.jaltatia.smbdeveplatsdk.SMBCloudSDKConstants
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager
import com.videogo.openapi.EZOpenSDKListener

/**
 * Receives stream download results: success saves the file, failure only shows a toast with the
 * code.
 *
 * Drives the recording timer label while the player records, and reports the saved file or failure
 * reason when recording stops.
 */
class VodMixRecordCallback(private val activity: VodMixActivity) :
    EZOpenSDKListener.EZStreamDownloadCallback, VMSPlayerManager.RecordCallback {

    override fun onSuccess(filepath: String) {
        Log.d(activity.TAG, "record 将录制的视频保存到相册")
        activity.viewModel.saveVideo(filepath, activity)
    }

    override fun onError(code: EZOpenSDKListener.EZStreamDownloadError) {
        activity.showToast("录像异常 code=$code")
    }

    override fun onRecording(recordTime: Long) {
        activity.preview_record_time_iv?.visibility = View.VISIBLE
        activity.preview_record_time_iv?.text =
            formatTimeToString(recordTime)
    }

    override fun onFinish(resultCode: Int, recordFilePath: String) {
        // The timer is hidden on success and failure alike, before the result is checked.
        activity.preview_record_time_iv?.visibility = View.GONE
        if (SMBCloudSDKContext.isRequestSuccess(resultCode)) {
            activity.showToast(
                "录像已经保存到相册 \n${recordFilePath}"
            )
            // Registers the new file with the media store so it shows in the gallery without a
            // rescan.
            MediaScannerConnection.scanFile(
                activity, arrayOf(recordFilePath), null,
                null
            )
        } else {
            activity.showToast(
                SMBCloudSDKConstants.getRecordFinishReason(
                    resultCode
                )
            )
        }
    }
}
