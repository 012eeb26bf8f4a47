/*
 * Runs a video playback screen's data work through the EZOpenSDK. Each public method launches a
 * coroutine in viewModelScope on a background dispatcher, so blocking SDK calls stay off the main
 * thread. searchLocalFile asks the device for one calendar day of recordings, has getVodData group
 * them by start hour, and publishes them with loading and empty flags. getDeviceInfo stores the
 * device and its matching camera in the same state container. setVideoLevel and saveVideo leave
 * that state alone. Calls are not serialized, so updates from overlapping calls may land in any
 * order.
 */
package cn.dravanix.merchant.ezviz.vod

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.dravanix.merchant.ezviz.EZUtils
import cn.dravanix.merchant.extension.Container
import cn.dravanix.merchant.extension.MutableContainer
import cn.dravanix.merchant.extension.UiEvent
import cn.dravanix.merchant.extension.containers
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.videogo.exception.BaseException
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.bean.EZDeviceRecordFile
import com.videogo.util.DateTimeUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VodViewModel : ViewModel() {

    /**
     * Shared state written by searchLocalFile and getDeviceInfo; outside code receives it only as
     * the Container typed view below.
     */
    private val _container: MutableContainer<VodUiState, UiEvent> by containers(VodUiState())
    val container: Container<VodUiState, UiEvent> = _container

    fun searchLocalFile(
        deviceSerial: String,
        cameraNo: Int,
        searchDate: Date = Date()
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                _container.updateState { copy(isLoading = true) }

                DateTimeUtil.beginDate(searchDate)
                DateTimeUtil.endDate(searchDate)

                val oStart = Calendar.getInstance()
                val oEnd = Calendar.getInstance()
                oStart.time = searchDate
                oEnd.time = searchDate
                // The range runs from 00:00:00 to 23:59:59 of searchDate's day; milliseconds keep
                // their current value.
                oStart[Calendar.HOUR_OF_DAY] = 0
                oStart[Calendar.MINUTE] = 0
                oStart[Calendar.SECOND] = 0
                oEnd[Calendar.HOUR_OF_DAY] = 23
                oEnd[Calendar.MINUTE] = 59
                oEnd[Calendar.SECOND] = 59

                LogUtils.d("deviceSerial=$deviceSerial cameraNo=$cameraNo startTime=${oStart.time} endTime=${oEnd.time}")
                // Blocking query for recordings held on the device for this camera between the two
                // Calendar bounds.
                val recordFiles = EZOpenSDK.getInstance().searchRecordFileFromDevice(
                    deviceSerial,
                    cameraNo,
                    oStart,
                    oEnd
                )

                val list = arrayListOf<VodData>().apply {
                    addAll(getVodData(recordFiles!!))
                }

                // The list and isLoading change in two separate updates, so an observer can
                // briefly see the new list while loading is still set.
                _container.updateState {
                    copy(
                        isEmpty = false,
                        recordFiles = list
                    )
                }
                _container.updateState { copy(isLoading = false) }

            } catch (e: BaseException) {
                e.printStackTrace()
                val oE = e.`object`
                LogUtils.d("search file list failed. error ", oE.toString())
                // Only this error code clears the list and sets isEmpty; other SDK failures are
                // logged and leave the list unchanged. Loading ends either way.
                _container.updateState { copy(isLoading = false) }
                if (oE.errorCode == 1153445) {
                    _container.updateState { copy(isEmpty = true, recordFiles = arrayListOf()) }
                }
            }
        }
    }

    /**
     * Builds one VodData per start hour, each holding that hour's files as VodDataSub entries. The
     * hour comes from the start time, but each entry's title is the stop time's hour: a file from
     * 09:50 to 10:05 sits under "9 点" with title "10:00".
     */
    private fun getVodData(recordFiles: List<EZDeviceRecordFile>): Collection<VodData> {
        val list = arrayListOf<VodData>()
        val groupedByHour = HashMap<String, MutableList<VodDataSub>>()
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
        val map = recordFiles.groupBy { it.startTime.get(Calendar.HOUR_OF_DAY) }
        for ((k, v) in map) {
            val mutableList = mutableListOf<VodDataSub>()
            v.forEach { p ->
                val bean = VodDataSub()
                bean.startTime = timeFormat.format(p.startTime.time)
                bean.stopTime = timeFormat.format(p.stopTime.time)
                // Span is stop minus start, shown with up to five time units.
                bean.durationDisplay = TimeUtils.getFitTimeSpan(p.stopTime.time, p.startTime.time, 5)
                // Raw epoch millis of both ends are kept beside the formatted HH:mm:ss strings.
                bean.start = p.startTime.time.time
                bean.end = p.stopTime.time.time
                bean.title = TimeUtils.millis2String(p.stopTime.time.time, "HH:00")
                bean.setmEZDeviceRecordFile(p)
                mutableList.add(bean)
            }
            // Hour keys are not zero-padded, so 9 gives "9 点" and 10 gives "10 点".
            val hourStr = "$k 点"
            groupedByHour[hourStr] = mutableList
        }

        // Sorting by length first, then by text, gives numeric hour order. For keys "10 点", "9 点"
        // and "23 点", the shorter "9 点" comes first, then "10 点" and "23 点" by text. A plain text
        // sort would place "9 点" last.
        val sortedMap = groupedByHour.toSortedMap(compareBy<String> { it.length }.thenBy { it })
        for (mutableEntry in sortedMap) {
            val vod = VodData(
                mutableEntry.key,
                mutableEntry.value
            )
            list.add(vod)
        }
        return list
    }

    /**
     * Stores the device info, then the camera whose cameraNo matches. Any exception is only
     * printed, and both fields keep their previous values.
     */
    fun getDeviceInfo(deviceSerial: String, cameraNo: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                LogUtils.d("[当前线程：${Thread.currentThread().name}]")
                val deviceInfo =
                    EZOpenSDK.getInstance().getDeviceInfo(deviceSerial)
                _container.updateState {
                    copy(mEZDeviceInfo = deviceInfo)
                }
                // With no camera matching cameraNo, mEZCameraInfo becomes null rather than keeping
                // its previous value.
                val first = deviceInfo?.cameraInfoList?.firstOrNull {
                    it.cameraNo == cameraNo
                }
                _container.updateState {
                    copy(mEZCameraInfo = first)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the chosen level to the SDK for this camera. No state changes, and a failure is only
     * printed.
     */
    fun setVideoLevel(deviceSerial: String, cameraNo: Int, videoLevel: EZConstants.EZVideoLevel) {
        viewModelScope.launch(Dispatchers.Default) {
            LogUtils.d("[当前线程：${Thread.currentThread().name}]")
            // 设置清晰度
            try {
                EZOpenSDK.getInstance().setVideoLevel(deviceSerial, cameraNo, videoLevel.videoLevel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun saveVideo(filepath: String, context: Context) {
        // The save waits three seconds before copying the file into the album. Clearing the
        // ViewModel cancels viewModelScope during that delay, so the save is then skipped. Calling
        // this twice schedules two saves.
        viewModelScope.launch(Dispatchers.IO) {
            delay(3 * 1000L)
            EZUtils.saveVideo2Album(context, File(filepath))
        }
    }
}
