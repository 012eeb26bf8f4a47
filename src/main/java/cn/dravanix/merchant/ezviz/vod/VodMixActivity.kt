package cn.dravanix.merchant.ezviz.vod

import android.app.Activity
import android.content.Intent

fun startVodMixActivity(
    activity: Activity,
    token: String,
    storeId: String,
    storeName: String,
    title: String,
    time: String? = null,
) {
    try {
        val intent = Intent(activity, VodMixActivity::class.java).apply {
            putExtra("token", token)
            putExtra("storeName", storeName)
            putExtra("storeId", storeId)
            putExtra("title", title)
            // A non-numeric time throws here; the catch below then skips the launch entirely.
            time?.also { putExtra("time", time.toLong()) }
        }
        activity.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace();
    }
}
