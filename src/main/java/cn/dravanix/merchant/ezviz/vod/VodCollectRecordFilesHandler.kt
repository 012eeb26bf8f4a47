package cn.dravanix.merchant.ezviz.vod

import android.view.View

import com.blankj.utilcode.util.LogUtils

internal class VodCollectRecordFilesHandler(private val activity: VodActivity) : (List<VodData>) -> Unit {
    override fun invoke(
        recordFiles: List<VodData>
    ) {
        LogUtils.d("recordFiles ${!recordFiles.isNullOrEmpty()}")
        if (!recordFiles.isNullOrEmpty()) {
            // setNewInstance needs a MutableList, and the list is cast rather than copied.
            activity.adapter.setNewInstance(recordFiles as MutableList<VodData>)
            activity.updateRecordView()
            // Scrolls back to the stored group before choosing what to play.
            activity.list?.scrollToPosition(activity.parentPosition)

            // 3: current playback status that skips auto play
            if (activity.mStatus != 3 && !recordFiles.isNullOrEmpty()){
                // If the stored group or sub position is out of range, this throws and the catch
                // retries with the first sub item of the same group, or of the first group when
                // the stored group is past the new list; a group without sub items plays nothing.
                try {
                    activity.mCurrentVodDataSub = recordFiles[activity.parentPosition]?.subItems?.get(activity.subPosition)
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity.subPosition = 0
                    if (activity.parentPosition >= recordFiles.size) activity.parentPosition = 0
                    activity.mCurrentVodDataSub = recordFiles[activity.parentPosition]?.subItems?.getOrNull(activity.subPosition)
                }
                // Playback starts only when the chosen sub item carries a device record file.
                if (activity.mCurrentVodDataSub?.getmEZDeviceRecordFile() != null){
                    activity.startPlay(activity.mCurrentVodDataSub!!, activity.parentPosition, activity.subPosition)
                }
            }
        } else {
            // An empty list clears the adapter and shows the empty view.
            activity.adapter.setNewInstance(mutableListOf())
            activity.empty?.visibility = View.VISIBLE
            activity.updateRecordView()
        }
    }
}
