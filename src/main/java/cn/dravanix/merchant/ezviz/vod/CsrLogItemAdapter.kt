/*
 * Adapter for a paged, load-more list of customer-service log rows. Each row shows a clock time, a
 * description built from a masked phone number, the action text and optional comments, and a
 * selection marker. The item's isSelected flag decides both the text colours and the row view's
 * selected state, so changing selection means updating the item and rebinding it.
 */
package cn.dravanix.merchant.ezviz.vod

import cn.dravanix.merchant.R
import cn.dravanix.merchant.service.entity.CsrLog

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.Date

class CsrLogItemAdapter(layoutResId: Int = R.layout.item_csr_log, data: MutableList<CsrLog> = mutableListOf()) :
    BaseQuickAdapter<CsrLog, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

    }

    override fun convert(holder: BaseViewHolder, item: CsrLog) {
        // A null createdTime becomes 0 epoch millis, which is formatted in the device's time zone
        // rather than left blank.
        holder.setText(R.id.time, TimeUtils.date2String(Date(item.createdTime ?: 0), "HH:mm:ss"))

        var actionDesc = ""
        // Only the last four characters of the phone are shown; for example "13812345678" shows
        // "5678", and a phone shorter than four characters shows in full.
        if (item.phone != null) {
            actionDesc += "尾号[${item.phone?.takeLast(4)}]的"
        }
        actionDesc += item.actionDesc
        if (item.comments != null) {
            actionDesc += "[${item.comments}]"
        }
        holder.setText(R.id.action_desc, actionDesc)


        // A null isSelected counts as unselected, so the marker is hidden and all three texts turn
        // black.
        holder.setVisible(R.id.selected, item.isSelected == true)
        if (item.isSelected == true) {
            holder.setTextColorRes(R.id.time, com.jaltatia.smbcloudbizcommon.R.color.white)
            holder.setTextColorRes(R.id.action_desc, com.jaltatia.smbcloudbizcommon.R.color.white)
            holder.setTextColorRes(R.id.selected, com.jaltatia.smbcloudbizcommon.R.color.white)
        } else {
            holder.setTextColorRes(R.id.time, com.jaltatia.smbcloudbizcommon.R.color.black)
            holder.setTextColorRes(R.id.action_desc, com.jaltatia.smbcloudbizcommon.R.color.black)
            holder.setTextColorRes(R.id.selected, com.jaltatia.smbcloudbizcommon.R.color.black)
        }
        // Setting the row view's selected state lets a state-based background on the item layout
        // follow the same flag as the text colours.
        holder.itemView.isSelected = item.isSelected == true
    }

}
