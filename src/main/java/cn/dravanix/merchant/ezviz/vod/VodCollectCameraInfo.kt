/*
 * Takes camera info from the UI state, stores it on the activity and logs it.
 */
package cn.dravanix.merchant.ezviz.vod

import com.blankj.utilcode.util.LogUtils
import com.ezviz.utils.JsonUtils
import com.videogo.openapi.bean.EZCameraInfo

internal class VodCollectCameraInfo(private val activity: VodActivity) : (EZCameraInfo?) -> Unit {
    override fun invoke(
        cameraInfo: EZCameraInfo?
    ) {
        // A null value keeps whatever camera info the activity already holds, but it is still
        // logged.
        if (cameraInfo != null) {
            activity.mCameraInfo = cameraInfo
        }
        LogUtils.d("mCameraInfo= ${JsonUtils.toJson(cameraInfo)}")
    }
}
