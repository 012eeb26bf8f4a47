/*
 * Binds one clip cell with its start time and duration text. A clip marked playing also shows its
 * indicator and gets the primary background instead of black.
 */
package cn.dravanix.merchant.tplink.player

import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.dravanix.merchant.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VodSubItemAdapter(
    layoutResId: Int = R.layout.item_vod_sub,
    data: MutableList<VodDataSub> = ArrayList()
) : BaseQuickAdapter<VodDataSub, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Registering vod_item_sub as a child click view lets VodItemAdapter's item child click
     * listener receive taps on the cell.
     */
    init {
        addChildClickViewIds(R.id.vod_item_sub)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun convert(holder: BaseViewHolder, item: VodDataSub) {
        holder.setText(R.id.startTime, item.startTime)
        holder.setText(R.id.durationDisplay, item.durationDisplay)
        holder.setVisible(R.id.playing, item.playing)
        if (item.playing) {
            holder.getView<LinearLayout>(R.id.vod_item_sub)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
        } else {
            holder.getView<LinearLayout>(R.id.vod_item_sub)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.black))
        }

    }
}
