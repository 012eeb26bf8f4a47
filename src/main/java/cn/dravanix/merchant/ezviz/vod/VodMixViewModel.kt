/*
 * Backs a store's monitoring screen: it loads the store's cameras and cloud tokens, pages through
 * one day's csr logs, and forwards device-info, video-level and save-video requests to the EZVIZ
 * SDK and EZUtils. Each public method starts its own coroutine on a background dispatcher, so
 * calls can overlap and finish in any order. Results flow one way: responses become copies of
 * VodMixUiState in a single container, and errors become ToastEvents on the same container.
 * getDevices is the only method here that sets the EZOpenSDK access token and the
 * SMBCloudSDKContext key pair.
 */
package cn.dravanix.merchant.ezviz.vod

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.dravanix.merchant.extension.Container
import cn.dravanix.merchant.extension.MutableContainer
import cn.dravanix.merchant.extension.ToastEvent
import cn.dravanix.merchant.extension.UiEvent
import cn.dravanix.merchant.extension.containers
import cn.dravanix.merchant.ezviz.CodeEnum
import cn.dravanix.merchant.ezviz.EZUtils
import cn.dravanix.merchant.service.Repository
import cn.dravanix.merchant.service.entity.CsrLog
import cn.dravanix.merchant.service.entity.CsrLogsResult
import cn.dravanix.merchant.service.entity.Device
import cn.dravanix.merchant.service.entity.DevicesResult
import cn.dravanix.merchant.service.entity.TpToken
import com.blankj.utilcode.util.LogUtils
import com.ezviz.utils.JsonUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.videogo.exception.BaseException
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.util.DateTimeUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class VodMixViewModel: ViewModel() {

    /**
     * State and events are written only through _container; the UI gets just the read-only
     * Container view below.
     */
    private val _container: MutableContainer<VodMixUiState, UiEvent> by containers(initialState = VodMixUiState())
    val container: Container<VodMixUiState, UiEvent> = _container

    /**
     * Every emission of the device flow goes through the same handling, so each successful result
     * rewrites token and device state again. storeId picks which store record supplies the
     * cameras; a null storeId matches no record and ends in the no-device toast.
     */
    fun getDevices(storeId: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            Repository.getInstance().getDevice().collect {
                LogUtils.d("[getDevice：$it]")
                it.onSuccess<DevicesResult<List<Map<String, Any>>>> {
                    LogUtils.d("[getDevice：onSuccess]")
                    // A null token leaves the previous ezToken and the SDK token as they were.
                    if (it.token != null) {
                        _container.updateState { copy(ezToken = it.token) }
                        EZOpenSDK.getInstance().setAccessToken(it.token)
                    }
                    // tpToken is a JSON string holding ak and sk; only when it parses to an object
                    // are the TpToken state and the SDK key pair updated.
                    val jsonElement: JsonElement = Gson().fromJson(it.tpToken, JsonElement::class.java)
                    if (jsonElement.isJsonObject) {
                        val tpTokenJson = jsonElement.asJsonObject
                        val ak = tpTokenJson.get("ak").asString
                        val sk = tpTokenJson.get("sk").asString
                        val tpToken = TpToken(ak, sk)
                        LogUtils.d("[getDevice：tpToken received]")
                        _container.updateState { copy(tpToken = tpToken) }
                        if (ak != null) {
                            SMBCloudSDKContext.setAkSk(ak, sk!!)
                        }
                    } else {
                        LogUtils.d("getDevice Error: Not a valid JSON object")
                    }
                    val data = it.data
                    if (!data.isNullOrEmpty()) {
                        var mapResult: Map<String, Any>? = null
                        // The scan never breaks early, so if several records share the _id, the
                        // last one wins.
                        for (map in data) {
                            if (storeId != null) {
                                val _id = map["_id"]
                                if(_id != null) {
                                    if (storeId == _id) {
                                        mapResult = map
                                    }
                                }
                            }
                        }
                        if (mapResult != null) {
                            LogUtils.d("[getDevice：mapResult=$mapResult]")
                            // Fields cctv1 to cctv20 are tried in order; missing ones are skipped,
                            // and an entry that throws while converting is printed and skipped
                            // too.
                            val devices = mutableListOf<Device>()
                            (1..20).forEach { i ->
                                val cctv = mapResult["cctv$i"]
                                if (cctv != null) {
                                    try {
                                        val json = JsonUtils.toJson(cctv)
                                        val device = toDevice(json)
                                        if(device != null) {
                                            // Numbers count only accepted devices: if cctv2 and
                                            // cctv5 are the only valid entries, they are numbered
                                            // 1 and 2.
                                            device.displayName = "监控${devices.size + 1}"
                                            devices.add(device)
                                        }
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                }
                            }
                            LogUtils.d("[getDevice：devices=$devices]")
                            // The list replaces any earlier devices; an empty list is still stored
                            // when no entry converts.
                            _container.updateState { copy(devices = devices) }
                        } else {
                            _container.sendEvent(ToastEvent("该门店不存在设备信息"))
                        }
                    } else {
                        _container.sendEvent(ToastEvent("没有设备信息"))
                    }
                }
                // A failure whose message is null is only logged and shows no toast.
                it.onFailure {
                    LogUtils.d("[getDevice：onFailure $it]")
                    it.message?.let {
                        _container.sendEvent(ToastEvent(it))
                    }
                }
            }
        }
    }

    // Loads the following pages recursively and merges them into result
    private suspend fun getNextCsrLogs(result: CsrLogsResult?, storeId: String?, startTime: Long, endTime: Long, _page: Int, _size: Int): CsrLogsResult? {
        // Users from a later page overwrite entries with the same key, while log lists are
        // appended per key. The object returned is the one passed in, mutated in place; if it was
        // null nothing is merged. Recursion depth grows by one per non-empty page.
        LogUtils.d("[getNextCsrLogs：page=$_page,size=$_size]")
        var result = result
        // firstOrNull takes only the first emission of the page's flow, and getOrThrow turns a
        // failed result into an exception that propagates up to getCsrLogs.
        Repository.getInstance().getCsrLogs(storeId, startTime, endTime, _page, _size).firstOrNull()?.getOrThrow()?.let {
            it.users?.let {
                result?.users?.putAll(it)
            }
            it.logs?.let {
                for (entry in it) {
                    // A key seen only on a later page gets its own entry.
                    result?.logs?.getOrPut(entry.key) { mutableListOf() }?.addAll(entry.value)
                }
                // Paging stops on the first page whose logs map is empty or null, or whose request
                // yields no value; a failed request throws.
                if (it.isNotEmpty()) {
                    result = getNextCsrLogs(result, storeId, startTime, endTime, _page + 1, _size)
                }
            }
        }
        LogUtils.d("[getNextCsrLogs：result.logs.size=${result?.logs?.size}]")
        return result
    }

    /**
     * Page 0 is read through collect with a page size of 100; pages 1, 2 and so on are fetched
     * with the same size and merged into it before the logs are flattened for the UI.
     */
    fun getCsrLogs(storeId: String?, date: Date) {
        viewModelScope.launch(Dispatchers.Default) {
            // startTime and endTime are epoch milliseconds for the start and end of the given
            // date, as computed by DateTimeUtil.
            val startTime = DateTimeUtil.beginDate(date).getTime()
            val endTime = DateTimeUtil.endDate(date).getTime()
            // isLoading is set before the request and cleared on every path below.
            _container.updateState { copy(isLoading = true) }
            var page = 0
            val size = 100
            LogUtils.d("[getCsrLogs：page=$page,size=$size]")
            Repository.getInstance().getCsrLogs(storeId, startTime, endTime, page, size).collect {
                LogUtils.d("[getCsrLogs：$it]")
                it.onSuccess<CsrLogsResult> {
                    LogUtils.d("[getCsrLogs：onSuccess]")
                    var result: CsrLogsResult? = it
                    // Later pages are fetched only when page 0 has a non-empty logs map; otherwise
                    // the empty-result path runs.
                    if (result?.logs != null && result!!.logs!!.isNotEmpty()) {
                        try {
                            // If a later page fails, the pages merged so far are shown and the
                            // failure is told.
                            result = getNextCsrLogs(result, storeId, startTime, endTime, page + 1, size)
                        } catch (ex: Throwable) {
                            ex.printStackTrace();
                            ex.message?.let { _container.sendEvent(ToastEvent(it)) }
                        }
                        // The pattern treats Z as literal text and sets no time zone, so createdAt
                        // is parsed in the device's default zone.
                        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        val csrLogs = mutableListOf<CsrLog>()
                        // Every log under every key goes into one flat list in map iteration
                        // order, and each is kept whether or not its user is found.
                        result?.logs?.forEach {
                            it.value.forEach { csrLog ->
                                val userMap = result?.users?.get(csrLog.userId)
                                if (userMap != null) {
                                    try {
                                        // If the second cast fails, phone is already set while
                                        // credit stays unset, and the log is still added.
                                        csrLog.phone = userMap["phone"] as String
                                        csrLog.credit = userMap["credit"] as Double
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                    csrLogs.add(csrLog)
                                } else {
                                    csrLogs.add(csrLog)
                                }
                                try {
                                    if(csrLog.action != null) {
                                        // actionDesc is set before the date is parsed, so it
                                        // survives a parse failure, which only leaves createdTime
                                        // unset.
                                        csrLog.actionDesc = CodeEnum.csrCodeMap[csrLog.action!!]
                                    }
                                    val date = format.parse(csrLog.createdAt)
                                    var calendar: Calendar = Calendar.getInstance()
                                    calendar.setTime(date)
                                    // Shift the UTC timestamp to UTC+8
                                    calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 8)
                                    csrLog.createdTime = calendar.getTime().getTime()
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                        LogUtils.d("[getCsrLogs：csrLogs size=${csrLogs.size}]")
                        // isEmpty is false here even when a later page failed, because page 0
                        // already had logs.
                        _container.updateState { copy(csrLogs = csrLogs, isLoading = false, isEmpty = false) }
                    } else {
                        _container.sendEvent(ToastEvent("无进出记录"))
                        _container.updateState { copy(isLoading = false, isEmpty = true) }
                    }
                }
                it.onFailure {
                    LogUtils.d("[getCsrLogs：onFailure $it]")
                    it.message?.let {
                        _container.sendEvent(ToastEvent(it))
                    }
                    _container.updateState { copy(isLoading = false, isEmpty = true) }
                }
            }
        }
    }

    /**
     * pf decides the kind: a prefix of 20 marks a TP device, 10 an EZ device, and any other or
     * null pf returns null so the caller drops it. sn may carry a camera number after its last
     * colon: A:B:3 gives sn A:B and camera 3, A:2 gives sn A and camera 2, and no colon keeps sn
     * with camera 1. A non-numeric camera part or a null sn throws to the caller's catch.
     */
    private fun toDevice(json: String): Device? {
        var device = JsonUtils.fromJson(json, Device::class.java)
        LogUtils.d("[toDevice：device=$device]")
        if(device.pf != null && device.pf!!.startsWith("20")) {
            device.isTp = true
            device.isEz = false
            if(device.sn!!.countColons() == 2) {
                val split = device.sn!!.split(":")
                LogUtils.d("[toDevice：arr=$split]")
                device.sn = "${split[0]}:${split[1]}"
                device.cameraNo = split[2].toInt()
            } else if(device.sn!!.countColons() == 1) {
                val split = device.sn!!.split(":")
                device.sn = split[0]
                device.cameraNo = split[1].toInt()
            } else {
                device.cameraNo = 1
            }
        } else if(device.pf != null && device.pf!!.startsWith("10")) {
            device.isTp = false
            device.isEz = true
            if(device.sn!!.countColons() == 2) {
                val split = device.sn!!.split(":")
                LogUtils.d("[toDevice：arr=$split]")
                device.sn = "${split[0]}:${split[1]}"
                device.cameraNo = split[2].toInt()
            } else if(device.sn!!.countColons() == 1) {
                val split = device.sn!!.split(":")
                device.sn = split[0]
                device.cameraNo = split[1].toInt()
            } else {
                device.cameraNo = 1
            }
        } else {
            return null
        }
        LogUtils.d("[toDevice：device=$device]")
        return device
    }

    /**
     * Counts ':' characters, e.g. 3 for A:B:C:D; toDevice treats any count other than 1 or 2 as
     * having no camera suffix.
     */
    private fun String.countColons(): Int {
        var count = 0
        for (char in this) {
            if (char == ':') {
                count++
            }
        }
        return count
    }

    /**
     * The device info is stored before the camera is looked up, so when no camera matches
     * cameraNo, first throws, the generic toast appears, and mEZCameraInfo keeps its old value
     * while mEZDeviceInfo is already new. A null deviceInfo stores null for both.
     */
    fun getDeviceInfo(deviceSerial: String, cameraNo: Int) {
        // 在子线程中操作
        viewModelScope.launch(Dispatchers.Default) {
            try {
                LogUtils.d("[getDeviceInfo：${deviceSerial}]")
                val deviceInfo = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial);
                _container.updateState { copy(mEZDeviceInfo = deviceInfo) }
                _container.updateState { copy(mEZCameraInfo = deviceInfo?.cameraInfoList?.first { it.cameraNo == cameraNo }) }
                LogUtils.d("[getDeviceInfo：${JsonUtils.toJson(deviceInfo)}]")
            } catch (ex: BaseException) {
                LogUtils.e("[getDeviceInfo：${JsonUtils.toJson(ex)}]")
                // SDK errors show the ezCodeMap text for the code followed by the code in
                // brackets; BaseException is caught before Exception so it gets this message.
                var msg: String = CodeEnum.ezCodeMap[ex.errorCode] + "[" + ex.errorCode + "]"
                _container.sendEvent(ToastEvent(msg))
            } catch (ex: Exception) {
                ex.printStackTrace()
                _container.sendEvent(ToastEvent("获取设备信息异常，请退出重试"))
            }
        }
    }

    /**
     * Failures are only printed, so neither state nor a toast tells whether the level changed.
     */
    fun setVideoLevel(deviceSerial: String, cameraNo: Int, videoLevel: EZConstants.EZVideoLevel) {
        viewModelScope.launch(Dispatchers.Default) {
            LogUtils.d("[当前线程：${Thread.currentThread().name}]")
            try {
                EZOpenSDK.getInstance().setVideoLevel(deviceSerial, cameraNo, videoLevel.videoLevel)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The call returns at once; the copy runs on the IO dispatcher 3000 ms later and is dropped if
     * viewModelScope is cancelled before the delay ends.
     */
    fun saveVideo(filepath: String, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(3000)
            EZUtils.saveVideo2Album(context, File(filepath))
        }
    }

}
