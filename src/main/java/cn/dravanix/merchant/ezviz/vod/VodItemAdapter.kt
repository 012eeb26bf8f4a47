/*
 * Shows each VodData as a title over a three-column grid of its subItems in a nested RecyclerView.
 * A tap on a sub-entry's vod_item_sub view goes to the registered ClickItem with both the group
 * position and the entry position. setItemClickListener must run before any tap, because reading
 * the lateinit mListener earlier throws.
 */
package cn.dravanix.merchant.ezviz.vod

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dravanix.merchant.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.vipulasri.timelineview.TimelineView

class VodItemAdapter(layoutResId: Int = R.layout.item_vod, data: MutableList<VodData> = arrayListOf()) : BaseQuickAdapter<VodData, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {

    interface ClickItem {
        fun click(vod: VodDataSub, parentPosition: Int, subPosition: Int)
    }

    lateinit var mListener: ClickItem

    fun setItemClickListener(listener: ClickItem) {
        mListener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Draws the timeline as a single (non-first/last) segment
        if (holder.getViewOrNull<View>(R.id.timeline) != null) {
            val timeline = holder.getView<TimelineView>(R.id.timeline)
            timeline.initLine(-1)
        }
        super.onBindViewHolder(holder, position)
    }

    override fun convert(holder: BaseViewHolder, item: VodData) {
        holder.setText(R.id.time, item.title)
        val view = holder.getView<RecyclerView>(R.id.list_sub)
        view.layoutManager = GridLayoutManager(view.context, 3)
        // Recycled holders pass through convert again, so this check stops a second spacing
        // decoration from stacking on the same list.
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(SpaceItemDecoration(10))
        }
        // Each bind creates a fresh sub-adapter, so the listener below refers to this adapter and
        // this holder.
        val adapter = VodSubItemAdapter()
        view.adapter = adapter
        adapter.setNewInstance(item.subItems)
        adapter.setOnItemChildClickListener { _, childView, position ->
            if(childView.id == R.id.vod_item_sub) {
                // layoutPosition is read when the tap happens, not at bind time.
                mListener.click(adapter.getItem(position), holder.layoutPosition, position)
            }
        }
    }
}
