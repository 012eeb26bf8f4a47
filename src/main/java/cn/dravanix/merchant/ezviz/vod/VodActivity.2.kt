package cn.dravanix.merchant.ezviz.vod

import android.app.Activity
import android.content.Intent

/**
 * An Activity context is used, so no new-task flag is needed.
 */
fun startVodActivity(activity: Activity, deviceSerial: String, cameraNo: Int, deviceName: String) {
    val intent = Intent(activity, VodActivity::class.java)
    intent.putExtra("deviceSerial", deviceSerial)
    intent.putExtra("deviceName", deviceName)
    intent.putExtra("cameraNo", cameraNo)
    activity.startActivity(intent)
}
