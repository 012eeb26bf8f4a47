/*
 * Handles device info from the UI state. It stores the info on the activity, and for some device
 * types it switches the video to a square ratio and rebuilds the screen. The info is logged in
 * every case, including null.
 */
package cn.dravanix.merchant.ezviz.vod

import android.content.res.Configuration

import cn.dravanix.merchant.R

import com.blankj.utilcode.util.LogUtils
import com.ezviz.utils.JsonUtils
import com.videogo.openapi.bean.EZDeviceInfo

internal class VodCollectDeviceInfo(private val activity: VodActivity) : (EZDeviceInfo?) -> Unit {
    override fun invoke(
        deviceInfo: EZDeviceInfo?
    ) {
        if (deviceInfo != null) {
            activity.mDeviceInfo = deviceInfo
            // Only device types containing "C6P" get the ratio change and the layout rebuild;
            // other devices are stored without changes to the view.
            if (deviceInfo.deviceType.contains("C6P")){
                activity.mRealRatio = 1.0F
                if (activity.mOrientation != Configuration.ORIENTATION_LANDSCAPE){
                    activity.preview_video_viewHolder?.layoutParams?.apply {
                        // In portrait the preview height becomes screen width times the ratio, so
                        // a 1080-pixel-wide screen gives a 1080-pixel-tall preview.
                        activity.preview_video_viewHolder?.layoutParams?.height = (activity.mLocalInfo.screenWidth * activity.mRealRatio).toInt()
                    }
                }
                if (activity.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.mRealRatio
                } else {
                    0.0f
                }
                // initView runs right after the new layout is inflated so it works on the freshly
                // created views.
                activity.setContentView(R.layout.activity_vod)
                activity.initView()
            }
        }
        LogUtils.d("mEZDeviceInfo= ${JsonUtils.toJson(deviceInfo)}")
    }
}
