package cn.dravanix.merchant.extension

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.dravanix.merchant.ezviz.vod.VodMixUiState
import cn.dravanix.merchant.ezviz.vod.VodMixViewModel
import cn.dravanix.merchant.service.await
import cn.dravanix.merchant.service.startServer
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContainerTest {
    @Test
    fun aStoresDevicesReachEachChangedPartOnTheMainThreadAndAToastOnce() {
        val server = startServer()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = VodMixViewModel()
        val seen = mapOf("devices" to mutableListOf<String>(), "token" to mutableListOf(), "toast" to mutableListOf())
        val threads = mutableSetOf<Thread>()
        activity.lifecycleScope.launch {
            viewModel.container.uiStateFlow.collectState(activity) {
                collectPartial(VodMixUiState::devices) { devices ->
                    threads += Thread.currentThread()
                    seen["devices"]!! += devices.joinToString { "${it.displayName} ${it.sn}:${it.cameraNo} tp=${it.isTp}" }
                }
                collectPartial(VodMixUiState::ezToken) { threads += Thread.currentThread(); seen["token"]!! += "$it" }
            }
            viewModel.container.singleEventFlow.collectSingleEvent(activity) { threads += Thread.currentThread(); seen["toast"]!! += (it as ToastEvent).message }
        }
        viewModel.getDevices("store-001")
        await("devices") { seen.values.sumOf { it.size } == 4 }
        viewModel.getDevices("store-002")
        await("other devices") { seen["devices"]!!.size == 3 }
        viewModel.getDevices("store-404")
        await("toast") { seen["toast"]!!.size == 1 }
        server.stop()
        assertEquals(mapOf("devices" to listOf("", "监控1 E10000001:1 tp=false, 监控2 TPC43A6N0001:1 tp=true, 监控3 E10000003:2 tp=false",
            "监控1 E10000002:1 tp=false, 监控2 TPC55F0E0002:1 tp=true"),
            "token" to listOf("null", "at.merchant1001ezviz"), "toast" to listOf("该门店不存在设备信息")), seen)
        assertEquals(setOf(Looper.getMainLooper().thread), threads)
    }
}
