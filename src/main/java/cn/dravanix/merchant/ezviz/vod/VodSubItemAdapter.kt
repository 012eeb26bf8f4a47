/*
 * Binds VodDataSub rows in a BaseQuickAdapter list with load-more support: each row shows its
 * start time and duration. The playing row shows its indicator on the primary background, while
 * the other rows stay black. Clicks on vod_item_sub are reported as child clicks.
 */
package cn.dravanix.merchant.ezviz.vod

import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import cn.dravanix.merchant.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VodSubItemAdapter(layoutResId: Int = R.layout.item_vod_sub, data: MutableList<VodDataSub> = mutableListOf()) :
    BaseQuickAdapter<VodDataSub, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    init {
        addChildClickViewIds(R.id.vod_item_sub);
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    /**
     * Both background branches are needed because rows are recycled: a row that was playing must
     * go back to black when it is bound to another item.
     */
    override fun convert(holder: BaseViewHolder, item: VodDataSub) {
        holder.setText(R.id.startTime, item.startTime)
        holder.setText(R.id.durationDisplay, item.durationDisplay)

        holder.setVisible(R.id.playing, item.playing)
        if (item.playing){
            holder.getView<LinearLayout>(R.id.vod_item_sub).setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
        }else{
            holder.getView<LinearLayout>(R.id.vod_item_sub).setBackgroundColor(ContextCompat.getColor(context, com.jaltatia.smbcloudbizcommon.R.color.black))
        }
    }
}
