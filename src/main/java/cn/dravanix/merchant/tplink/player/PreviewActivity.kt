package cn.dravanix.merchant.tplink.player

import android.app.Activity
import android.content.Intent
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean

const val EXTRA_DEVICE_BEAN = "extra_device_bean"

const val FULL_SCREEN = "full_sreen"

/**
 * Starts PreviewActivity with the device bean stored under EXTRA_DEVICE_BEAN.
 */
fun startPreviewActivity(activity: Activity, deviceBean: SMBCloudSDKDeviceBean) {
    val starter = Intent(activity, PreviewActivity::class.java)
    starter.putExtra(EXTRA_DEVICE_BEAN, deviceBean)
    activity.startActivity(starter)
}
