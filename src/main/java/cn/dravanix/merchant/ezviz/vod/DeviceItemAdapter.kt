/*
 * Adapter for a paged device list that shows each device's display name. The item's isSelected
 * flag decides the text colour and the row view's selected state, so selection only shows after
 * the item is rebound.
 */
package cn.dravanix.merchant.ezviz.vod

import cn.dravanix.merchant.R
import cn.dravanix.merchant.service.entity.Device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeviceItemAdapter(
    layoutResId: Int = R.layout.item_device,
    data: MutableList<Device> = mutableListOf()
) :
        BaseQuickAdapter<Device, BaseViewHolder>(layoutResId, data),
        LoadMoreModule {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun convert(holder: BaseViewHolder, item: Device) {
        holder.setText(R.id.device_name, item.displayName)

        // A null isSelected is treated as unselected and renders in black.
        if (item.isSelected == true) {
            holder.setTextColorRes(R.id.device_name, R.color.white)
        } else {
            holder.setTextColorRes(R.id.device_name, R.color.black)
        }
        // Mirrors the flag onto the row view so a state-based background can highlight the chosen
        // device.
        holder.itemView.isSelected = item.isSelected == true
    }

}
