/*
 * Shows the empty-state view when the UI state reports no data and removes it from the layout
 * otherwise.
 */
package cn.dravanix.merchant.ezviz.vod

import android.view.View

internal class VodCollectEmptyHandler(private val activity: VodActivity) : (Boolean) -> Unit {
    override fun invoke(
        isEmpty: Boolean
    ) {
        if (isEmpty) {
            activity.empty?.visibility = View.VISIBLE
        } else {
            activity.empty?.visibility = View.GONE
        }
    }
}
