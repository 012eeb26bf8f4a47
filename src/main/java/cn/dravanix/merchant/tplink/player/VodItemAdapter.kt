/*
 * Turns playback events into hour sections and shows each one as a title above a three-column grid
 * of clips. getVodData builds the sections, and convert binds each section to a fresh
 * VodSubItemAdapter. A tap on a clip cell reaches mListener with the tapped clip, the section's
 * position and the clip's position.
 */
package cn.dravanix.merchant.tplink.player

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dravanix.merchant.R
import cn.dravanix.merchant.ezviz.vod.SpaceItemDecoration
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.vipulasri.timelineview.TimelineView
import com.jaltatia.smbdeveplatsdk.bean.PlaybackEvent

class VodItemAdapter(
    layoutResId: Int = R.layout.item_vod,
    data: MutableList<VodData> = ArrayList()
) : BaseQuickAdapter<VodData, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    /**
     * Must be set through setItemClickListener before any clip is tapped; reading it while unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mListener: ClickItem

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder.getViewOrNull<View>(R.id.timeline) != null) {
            val timelineView = holder.getView<TimelineView>(R.id.timeline)
            // Runs for every bound row, before convert, when the row's layout has a timeline view.
            timelineView.initLine(-1)
        }

        super.onBindViewHolder(holder, position)
    }

    override fun convert(holder: BaseViewHolder, item: VodData) {
        holder.setText(R.id.time, item.title)
        val recyclerView = holder.getView<RecyclerView>(R.id.list_sub)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        // Recycled rows keep their decorations, so the spacing is added only once per inner
        // RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(SpaceItemDecoration(10))
        }
        // A new sub adapter is created on each bind. The click listener captures holder, and its
        // layoutPosition is read at click time.
        val subAdapter = VodSubItemAdapter()
        recyclerView.adapter = subAdapter
        subAdapter.setNewInstance(item.subItems)
        subAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.vod_item_sub) {
                mListener.click(
                    subAdapter.getItem(position),
                    holder.layoutPosition,
                    position
                )
            }
        }
    }

    /**
     * Event times are in seconds and are multiplied by 1000 for millisecond formatting. Each
     * clip's title is its start hour, so a start at 09:41:07 gives "09:00", and clips are grouped
     * by that title. Sorting by length and then by text orders equal-length titles as plain
     * strings, so "09:00" comes before "10:00". Clips keep their input order within a section, and
     * no null is ever added to the result.
     */
    fun getVodData(events: MutableList<PlaybackEvent>): MutableList<VodData?> {
        val itemList = ArrayList<VodData?>()
        val items = ArrayList<VodDataSub>()
        for (i in 0..<events.size) {
            val event = events[i]
            // Events whose video types contain 33554432 are left out
            if (event.videoType?.contains(33554432) != true) {
                val item = VodDataSub()
                item.startTime = TimeUtils.millis2String(event.startTime * 1000, "HH:mm:ss")
                item.start = event.startTime * 1000
                item.stopTime = TimeUtils.millis2String(event.endTime * 1000, "HH:mm:ss")
                item.end = event.endTime * 1000
                item.title = TimeUtils.millis2String(event.startTime * 1000, "HH:00")
                item.durationDisplay =
                    TimeUtils.getFitTimeSpan(event.endTime * 1000, event.startTime * 1000, 5)
                items.add(item)
            }
        }
        val groupedByHour = items.groupBy { it.title }
        val sortedGroupedByHour = groupedByHour.toSortedMap(compareBy<String> { it.length }.thenBy { it })
        for ((key, value) in sortedGroupedByHour) {
            itemList.add(VodData(key, value))
        }

        return itemList
    }

    fun setItemClickListener(listener: ClickItem) {
        this.mListener = listener
    }

    interface ClickItem {
        fun click(vod: VodDataSub?, parentPosition: Int, subPosition: Int)
    }
}
