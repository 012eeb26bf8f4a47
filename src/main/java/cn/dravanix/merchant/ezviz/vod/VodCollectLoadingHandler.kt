/*
 * Shows or hides the loading view when the state's loading flag changes, and logs each change.
 */
package cn.dravanix.merchant.ezviz.vod

import android.view.View

import com.blankj.utilcode.util.LogUtils

internal class VodCollectLoadingHandler(private val activity: VodActivity) : (Boolean) -> Unit {
    override fun invoke(
        isLoading: Boolean
    ) {
        LogUtils.d("isLoading:$isLoading")
        if (isLoading) {
            activity.loading?.visibility = View.VISIBLE
        } else {
            activity.loading?.visibility = View.GONE
        }
        // Runs on both branches, so the record view refreshes whenever loading starts or ends.
        activity.updateRecordView()
    }
}
