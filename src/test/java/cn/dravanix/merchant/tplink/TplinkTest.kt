/*
 * Tests TpPackage's single native module and single view manager as React Native uses them. A
 * ReactApplicationContext resumed on an AppCompatActivity creates both, and resolved captures
 * promise results synchronously. The player view is built by its manager, given its deviceSerial
 * prop and attached to a visible window. setBaseUrl and setAkSk configure what ApiClient and the
 * SDK use, and the view then plays today's recordings for its serial, reporting failures, speed
 * and time on its own labels. Clock assertions depend on idling the main looper for whole seconds.
 */
package cn.dravanix.merchant.tplink

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.dravanix.merchant.R
import cn.dravanix.merchant.service.ApiClient
import cn.dravanix.merchant.tplink.player.PlaybackActivity
import cn.dravanix.merchant.util.TrafficStatsRunnableTest
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.jaltatia.render.video.TPTextureGLRenderView
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callInstanceMethod
import java.time.Duration

/** The Tplink module and the TpPlayerView view from the app's TpPackage, called as JavaScript does. */
@RunWith(RobolectricTestRunner::class)
class TplinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * onHostResume makes the activity the context's current activity, which is where the view's
     * full-screen button starts PlaybackActivity.
     */
    private val context = ReactApplicationContext(app).apply { onHostResume(activity) }
    private val tp = TpPackage(app)
    /**
     * single() fails unless the package registers exactly one module.
     */
    private val module = tp.createNativeModules(context).single() as TpModule
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Reads the value right after the call, so it only sees promises the module settles before
     * returning. A rejection yields all of its arguments as a list, and an unsettled call yields
     * null.
     */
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
        // The view only gets a window once it is the activity's content.
        activity.setContentView(it)
        // Robolectric's window never hears from the window manager that the app is visible: tell it
        callInstanceMethod<Any>(activity.window.decorView.parent, "handleAppVisibility", from(Boolean::class.java, true))
        // Runs the work that attaching and the visibility change posted to the main looper.
        looper.idle()
    }

    @Test
    fun setBaseUrlPointsApiClientAtTheServer() {
        // Port 0 takes any free port; the finally block stops the server even when an assertion
        // fails.
        val server = MerchantServer(0, MerchantServer.DATA_FILE)
        try {
            assertEquals(true, resolved { module.setBaseUrl(server.baseUrl(), it) })
            CacheDoubleStaticUtils.put("token", "merchant-token-1001")
            // The token is cached after setBaseUrl so the device request carries it, and the
            // returned tpToken is JSON whose ak must match the server's record.
            assertEquals("tp-ak-1001", JSONObject(runBlocking { ApiClient.getDefaultApi().getDevice() }.tpToken!!).getString("ak"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun playerViewPlaysTodaysRecordingsOnTheTimeAxisWithRetryPauseSoundAndFullScreen() {
        resolved { module.setAkSk("", "", it) }
        val view = playerView("TPC7B2C90003")
        val tips = view.findViewById<TextView>(R.id.playback_playerStatus_failTips_tv)
        val stamp = view.findViewById<TextView>(R.id.playback_timestamp_tv)
        // With empty keys the view cannot load and shows the AK/SK-not-set tip. Setting keys and
        // tapping retry then hides the retry layout and attaches a player.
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
        // The first tap pauses, so three idled seconds leave the stamp unchanged; the second
        // resumes, and one more second advances it by one.
        playing.performClick()
        idle(3)
        assertEquals("00:00:02", stamp.text)
        playing.performClick()
        idle(1)
        assertEquals("00:00:03", stamp.text)

        val sound = view.findViewById<ImageView>(R.id.sound)
        // Sound toggles between the closed and open icons; the first change shows only after the
        // looper runs.
        sound.performClick()
        looper.idle()
        assertEquals(R.mipmap.voice_close, shadowOf(sound.drawable).createdFromResId)
        sound.performClick()
        assertEquals(R.mipmap.voice_open, shadowOf(sound.drawable).createdFromResId)

        view.findViewById<View>(R.id.full_screen).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        // Full screen starts PlaybackActivity with full_sreen set to 1 and a device bean carrying
        // the same serial.
        assertEquals(1, started.getIntExtra("full_sreen", 0))
        assertEquals("TPC7B2C90003", started.getParcelableExtra<SMBCloudSDKDeviceBean>("extra_device_bean")!!.qrCode)
    }

    @Test
    @Config(shadows = [TrafficStatsRunnableTest.ShadowUidTraffic::class])
    fun theSpeedLabelHasOneSamplerAfterARetryAndNoneOnceTheViewIsGone() {
        resolved { module.setAkSk("ak", "sk", it) }
        // Received bytes go from 0 to 512 * 1024 within one idled second, which the label shows as
        // 512 KB/s.
        ShadowTrafficStats.setTotalRxBytes(0)
        val view = playerView("TPC7B2C90003")
        val speed = view.findViewById<TextView>(R.id.playback_playerStatus_loading_tv)
        view.findViewById<View>(R.id.playback_playerStatus_retry_layout).performClick()
        ShadowTrafficStats.setTotalRxBytes(512 * 1024)
        idle(1)
        assertEquals("512 KB/s", speed.text)
        // Replacing the content detaches the view. A further increase to 2048 KB then leaves the
        // label at 512 KB/s, so no sampler updates it once the view is gone.
        activity.setContentView(View(activity))
        ShadowTrafficStats.setTotalRxBytes(2048 * 1024)
        idle(1)
        assertEquals("512 KB/s", speed.text)
    }

    @Test
    fun aSerialWithNoRecordingsTodayShowsTheRetryTips() {
        resolved { module.setAkSk("ak", "sk", it) }
        // This serial has no recordings today, so the retry layout stays visible with the
        // no-recordings tip.
        val view = playerView("TPC55F0E0002")
        idle(1)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.playback_playerStatus_retry_layout).visibility)
        assertEquals("暂无录像", view.findViewById<TextView>(R.id.playback_playerStatus_failTips_tv).text)
    }
}
