/*
 * Exercises the store playback screen, which shows a store's cameras beside that day's logs. Each
 * test starts it through IntentMoudle with a token and store id, lets the requests to the server
 * started for the test land, and checks the camera strip, the log list, which player is used and
 * what goes back to JS. The server, host activity and module are fields, so JUnit builds them
 * afresh for every test, and stop shuts the server after each one.
 */
package cn.dravanix.merchant.ezviz.vod

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import cn.dravanix.merchant.MyIntentModule
import cn.dravanix.merchant.R
import cn.dravanix.merchant.host.BridgeShadows.ShadowReactContext
import cn.dravanix.merchant.host.RnHost
import cn.dravanix.merchant.jsModule
import cn.dravanix.merchant.reactContext
import cn.dravanix.merchant.service.startServer
import cn.dravanix.merchant.startApp
import com.facebook.react.bridge.ReadableMap
import com.jaltatia.render.video.TPTextureGLRenderView
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.getField
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** Store playback opened from IntentMoudle as JS does, against the merchant server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class VodMixActivityTest {
    private val app = startApp()
    private val server = startServer()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val ctx = reactContext(host)
    /**
     * The module is bound to ctx, which runJs later makes current so that JS events reach
     * ShadowReactContext.
     */
    private val intents = jsModule<MyIntentModule>("IntentMoudle", ctx)

    @After
    fun stop() = server.stop()

    /**
     * Each round also moves the paused main-looper clock 100 ms forward, so delayed posts such as
     * timers fire while the test waits; the real 20 ms sleep lets other threads deliver.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(20)
        }
    }

    /**
     * With no time the plain start is used. Otherwise startEzvizVodMixByOrder passes time through
     * as a string, which the by-order test sets to epoch milliseconds.
     */
    private fun open(store: String = "store-001", time: String? = null): VodMixActivity {
        if (time == null) intents.startEzvizVodMix("merchant-token-1001", store, "星河便利店", "进出记录")
        else intents.startEzvizVodMixByOrder("merchant-token-1001", store, "星河便利店", "进出记录", time)
        return Robolectric.buildActivity(VodMixActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Scrolls to each position so its row is bound before it is read. Rows without a holder or
     * without that TextView are dropped by mapNotNull, so the result can be shorter than
     * itemCount.
     */
    private fun rows(rv: RecyclerView?, id: Int) = (0 until rv!!.adapter!!.itemCount).mapNotNull {
        rv.scrollToPosition(it); shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString()
    }

    /**
     * These tests treat an enabled snapshot button as the sign that a clip is playing.
     */
    private fun playing(a: VodMixActivity) = a.findViewById<View>(R.id.playback_snapshot).isEnabled

    /** Its requests have landed, and what they posted ran: logs that come before the devices ask for them again, which plays the log again. */
    private fun settled(a: VodMixActivity) =
        a.viewModel.viewModelScope.coroutineContext.job.children.none { it.isActive }.also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun opensTheStoresCamerasAndDaysLogsPlaysTheNewestOnEzvizAndTheClaimSendsItsTime() {
        // Calls that lack the token or the store id must start no activity.
        intents.startEzvizVodMix("", "store-001", "", "")
        intents.startEzvizVodMix("merchant-token-1001", "", "", "")
        assertNull(shadowOf(host).nextStartedActivity)
        val a = open()
        until("first log plays") { playing(a) }
        assertEquals(listOf("监控1", "监控2", "监控3"), rows(a.deviceListView, R.id.device_name))
        // Expected logs are in newest-first order.
        assertEquals(listOf("19:20:00", "18:10:00", "12:36:10", "12:22:45", "08:20:30", "08:11:03", "08:09:40", "08:05:12"),
            rows(a.list, R.id.time))
        assertEquals("尾号[2468]的呼叫客服[找不到商品]", rows(a.list, R.id.action_desc)[1])
        assertEquals(true, a.adapter.data[0].isSelected)
        // The selected 19:20:00 log plays a clip that ends at 19:25:00.
        assertEquals("19:25:00", a.findViewById<TextView>(R.id.end_time_tv).text)
        // JS_CALLS is static and shared across tests, so it is cleared first. runJs then makes ctx
        // the instance manager's current context, so the claim's event goes through the recording
        // proxy.
        ShadowReactContext.JS_CALLS.clear()
        RnHost.runJs(app.reactNativeHost, ctx)
        a.findViewById<View>(R.id.peifu_btn).performClick()
        // single() fails unless the tap emitted exactly one JS call. Its createdAt joins today's
        // date with the selected log's time, 19:20:00.
        val call = ShadowReactContext.JS_CALLS.single()
        assertEquals("peifuEvent", call.args[0])
        assertEquals(mapOf("createdAt" to "${LocalDate.now()} 19:20:00"), (call.args[1] as ReadableMap).toHashMap())
        assertTrue(a.isFinishing)
    }

    @Test
    fun byOrderSelectsTheLogAfterItsTimeAndATpCameraPlaysItThroughTheTpPlayer() {
        // yesterday's logs (newest first): 08:16:30, 08:15:00; TP cameras have recorded yesterday's 08:00-08:30
        val time = LocalDate.now().minusDays(1).atTime(8, 14).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // time is yesterday 08:14 local time as epoch milliseconds. Both of yesterday's logs are
        // later; the expected selection is 08:15:00, the earliest log after the time, at index 1.
        val a = open(time = time.toString())
        until("log after the time plays") { settled(a) && playing(a) }
        assertEquals(listOf(false, true), a.adapter.data.map { it.isSelected == true })
        // The 08:15:00 log plays until 08:20:00.
        assertEquals("08:20:00", a.findViewById<TextView>(R.id.end_time_tv).text)
        // Setting progress from code does not call onStopTrackingTouch, so the listener is read
        // from SeekBar's private field and called by hand, as the end of a drag would call it.
        a.findViewById<SeekBar>(R.id.progress_seekbar).let { it.progress = 500; getField<OnSeekBarChangeListener>(it, "mOnSeekBarChangeListener").onStopTrackingTouch(it) }
        // 08:17:30 lies halfway through the 08:15:00 to 08:20:00 clip.
        until("seek") { playing(a) && a.findViewById<TextView>(R.id.begin_time_tv).text.startsWith("08:17:3") }
        // Position 1 of the strip is a TP camera. Picking it puts a TP render view into
        // playback_video_viewHolder and hides the preview holder.
        a.deviceListView!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val tp = a.findViewById<ViewGroup>(R.id.playback_video_viewHolder)
        until("TP plays") { tp.childCount > 0 && playing(a) }
        assertTrue(tp.getChildAt(0) is TPTextureGLRenderView)
        assertEquals(View.VISIBLE, tp.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.preview_video_viewHolder).visibility)
        // On the TP player the begin time is back near the log's 08:15:00, not the 08:17:3x that
        // the earlier seek reached.
        until("TP time") { a.findViewById<TextView>(R.id.begin_time_tv).text.startsWith("08:15:0") }
    }

    @Test
    fun aStoreWithNoCamerasToastsItsMessage() {
        val a = open(store = "store-404")
        // showedToast checks every toast shown so far, not only the latest one.
        until("toast") { ShadowToast.showedToast("该门店不存在设备信息") }
        assertEquals(View.GONE, a.deviceListView!!.visibility)
    }

    @Test
    fun aC6pCameraGetsASquarePicture() {
        val a = open(store = "store-002")
        // Square means the preview holder is made as tall as the screen is wide.
        until("square") { a.findViewById<View>(R.id.preview_video_viewHolder).layoutParams.height == a.mLocalInfo.screenWidth }
    }

    @Test
    fun backFromFullScreenKeepsTheCameraStrip() {
        val a = open()
        until("first log plays") { playing(a) }
        // onConfigurationChanged is called directly with the configuration that setQualifiers just
        // updated; +land and +port change only the orientation.
        fun turn(q: String) { RuntimeEnvironment.setQualifiers(q); a.onConfigurationChanged(a.resources.configuration) }
        a.findViewById<View>(R.id.full_screen).performClick()
        turn("+land")
        // Back is pressed while still in landscape, before turning back to portrait.
        @Suppress("DEPRECATION") a.onBackPressed()
        turn("+port")
        // After leaving full screen the strip must list all three cameras again, be visible and
        // still switch the camera on a tap.
        assertEquals(listOf("监控1", "监控2", "监控3"), rows(a.deviceListView, R.id.device_name))
        assertEquals(View.VISIBLE, a.deviceListView!!.visibility)
        a.deviceListView!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("监控2", a.currentSelectedDevice!!.displayName)
    }
}
