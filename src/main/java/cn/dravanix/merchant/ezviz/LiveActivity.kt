package cn.dravanix.merchant.ezviz

import android.app.Activity
import android.content.Intent

/**
 * 打开实时预览页面
 */
fun startLiveActivity(
    activity: Activity,
    deviceSerial: String,
    cameraNo: Int,
    deviceName: String
) {
    // These keys and types must match what LiveActivity reads; cameraNo is an Int extra.
    activity.startActivity(Intent(activity, LiveActivity::class.java).apply {
        putExtra("deviceSerial", deviceSerial)
        putExtra("deviceName", deviceName)
        putExtra("cameraNo", cameraNo)
    })
}
