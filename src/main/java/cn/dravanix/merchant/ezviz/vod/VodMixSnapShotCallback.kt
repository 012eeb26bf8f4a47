/*
 * Reports the result of a TP snapshot started from VodMixActivity's snapshot button. A success
 * code shows a toast with the saved path and asks the media scanner to index the file; any other
 * code shows the SDK's snapshot finish reason.
 */
package cn.dravanix.merchant.ezviz.vod

import android.media.MediaScannerConnection

import com.jaltatia.smbdeveplatsdk.SMBCloudSDKConstants
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager

class VodMixSnapShotCallback(private val activity: VodMixActivity) :
    VMSPlayerManager.SnapShotCallback {
    override fun onSnapShot(resultCode: Int, filePath: String) {
        if (SMBCloudSDKContext.isRequestSuccess(resultCode)) {
            activity.showToast(
                "截图已经保存到相册 \n${filePath}"
            )
            MediaScannerConnection.scanFile(
                activity, arrayOf(filePath), null,
                null
            )
        } else {
            activity.showToast(
                SMBCloudSDKConstants.getSnapshotFinishReason(
                    resultCode
                )
            )
        }
    }
}
