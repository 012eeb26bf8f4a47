package cn.dravanix.merchant.tplink

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.dravanix.merchant.R
import cn.dravanix.merchant.service.ApiClient
import cn.dravanix.merchant.tplink.player.PlaybackActivity
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.jaltatia.render.video.TPTextureGLRenderView
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import com.jaltatia.smbdeveplatsdk.constant.Resolution
import com.jaltatia.smbdeveplatsdk.manager.VMSPlayerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import merchantserver.MerchantServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callInstanceMethod
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The Tplink module and the TpPlayerView view from the app's TpPackage, called as JavaScript does. */
@RunWith(RobolectricTestRunner::class)
class TplinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val context = ReactApplicationContext(app).apply { onHostResume(activity) }
    private val tp = TpPackage(app)
    private val module = tp.createNativeModules(context).single() as TpModule
    private val scope = CoroutineScope(Job())
    private val looper = shadowOf(Looper.getMainLooper())

    private fun resolved(call: (PromiseImpl) -> Unit): Any? {
        var value: Any? = null
        call(PromiseImpl({ value = it[0] }, { value = it.toList() }))
        return value
    }

    private fun idle(seconds: Long) = looper.idleFor(Duration.ofSeconds(seconds))

    /** As React Native does: the view from its manager, its deviceSerial prop set, then shown in a visible window. */
    private fun playerView(serial: String) = (tp.createViewManagers(context).single() as TpPlayerManager).let { m ->
        m.createViewInstance(ThemedReactContext(context, activity)).also { m.setDeviceSerial(it, serial) }
    }.also {
        activity.setContentView(it)
        // Robolectric's window never hears from the window manager that the app is visible: tell it
        callInstanceMethod<Any>(activity.window.decorView.parent, "handleAppVisibility", from(Boolean::class.java, true))
        looper.idle()
    }

    private fun manager(serial: String) =
        VMSPlayerManager(scope).apply { init(SMBCloudSDKDeviceBean().apply { qrCode = serial }) }

    @Test
    fun setBaseUrlPointsApiClientAtTheServerAndSetAkSkKeysSignThePlayInfo() {
        val server = MerchantServer(0, MerchantServer.DATA_FILE)
        val devices = try {
            assertEquals(true, resolved { module.setBaseUrl(server.baseUrl(), it) })
            CacheDoubleStaticUtils.put("token", "merchant-token-1001")
            runBlocking { ApiClient.getDefaultApi().getDevice() }
        } finally {
            server.stop()
        }
        val keys = JSONObject(devices.tpToken!!)
        assertEquals(true, resolved { module.setAkSk(keys.getString("ak"), keys.getString("sk"), it) })
        var url = ""
        manager("TPC43A6N0001").reqGetPlayInfo(scope, "AndroidSDKClient", "sdvod", 1) { _, _, u -> url = u }
        looper.idle()
        assertEquals("tp-ak-1001", Uri.parse(url).getQueryParameter("ak"))
    }

    @Test
    fun playerViewPlaysTodaysRecordingsOnTheTimeAxisWithRetryPauseSoundAndFullScreen() {
        resolved { module.setAkSk("", "", it) }
        val view = playerView("TPC7B2C90003")
        val tips = view.findViewById<TextView>(R.id.playback_playerStatus_failTips_tv)
        val stamp = view.findViewById<TextView>(R.id.playback_timestamp_tv)
        assertEquals("未设置AK/SK", tips.text)
        resolved { module.setAkSk("ak", "sk", it) }
        view.findViewById<View>(R.id.playback_playerStatus_retry_layout).performClick()
        idle(1)
        assertEquals(View.GONE, view.findViewById<View>(R.id.playback_playerStatus_retry_layout).visibility)
        assertTrue(view.findViewById<android.view.ViewGroup>(R.id.playback_video_viewHolder).getChildAt(0) is TPTextureGLRenderView)
        assertEquals("00:00:00", stamp.text) // today's continuous recording, from midnight GMT+8
        idle(2)
        assertEquals("00:00:02", stamp.text)

        val playing = view.findViewById<View>(R.id.playing)
        playing.performClick()
        idle(3)
        assertEquals("00:00:02", stamp.text)
        playing.performClick()
        idle(1)
        assertEquals("00:00:03", stamp.text)

        val sound = view.findViewById<ImageView>(R.id.sound)
        sound.performClick()
        looper.idle()
        assertEquals(R.mipmap.voice_close, shadowOf(sound.drawable).createdFromResId)
        sound.performClick()
        assertEquals(R.mipmap.voice_open, shadowOf(sound.drawable).createdFromResId)

        view.findViewById<View>(R.id.full_screen).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("full_sreen", 0))
        assertEquals("TPC7B2C90003", started.getParcelableExtra<SMBCloudSDKDeviceBean>("extra_device_bean")!!.qrCode)
    }

    @Test
    fun aSerialWithNoRecordingsTodayShowsTheRetryTips() {
        resolved { module.setAkSk("ak", "sk", it) }
        val view = playerView("TPC55F0E0002")
        idle(1)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.playback_playerStatus_retry_layout).visibility)
        assertEquals("暂无录像", view.findViewById<TextView>(R.id.playback_playerStatus_failTips_tv).text)
    }

    @Test
    fun snapshotAndRecordThroughSmbCloudSdkPlayerReachTheirCallbacksWithFilesThatExist() {
        resolved { module.setAkSk("ak", "sk", it) }
        val manager = manager("TPC43A6N0001")
        manager.reqGetPlayInfo(scope, "AndroidSDKClient", "video", Resolution.HD.value) { _, _, _ ->
            manager.startPreview(Resolution.HD)
        }
        idle(1)
        val dir = Files.createTempDirectory("tp").toFile()
        var shot: Pair<Int, String>? = null
        var record: Pair<Int, String>? = null
        manager.snapShot(File(dir, "a.jpg").path) { code, url -> shot = code to url }
        manager.setRecordCallback(object : VMSPlayerManager.RecordCallback {
            override fun onRecording(duration: Long) {}
            override fun onFinish(errorCode: Int, url: String) { record = errorCode to url }
        })
        manager.startRecord(File(dir, "b.mp4").path)
        idle(2)
        manager.stopRecord()
        looper.idle()
        assertEquals(0 to File(dir, "a.jpg").path, shot)
        assertEquals(listOf(0xFF, 0xD8), File(shot!!.second).readBytes().take(2).map { it.toInt() and 0xFF })
        assertEquals(0 to File(dir, "b.mp4").path, record) // a plain path, although SMBCloudSDKPlayer hands on file://
        assertTrue(File(record!!.second).length() > 0)
    }
}
