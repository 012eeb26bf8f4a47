/*
 * Exercises the Ezviz live screen as a user reaches it. JavaScript's startEzvizLive starts the
 * activity from a host activity, and the test builds LiveActivity from the intent it produced.
 * Clicks run the main looper until idle so posted work finishes before any check. Snapshots and
 * records are looked up in the same DCIM folder EZUtils writes to. Permissions are granted up
 * front in tests that save files or use the talk panel.
 */
package cn.dravanix.merchant.ezviz

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import cn.dravanix.merchant.MainApplication
import cn.dravanix.merchant.MyIntentModule
import cn.dravanix.merchant.R
import cn.dravanix.merchant.jsModule
import cn.dravanix.merchant.reactContext
import com.videogo.openapi.EZOpenSDK
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * This is the same folder EZUtils.saveVideo2Album uses: DCIM under external storage, then the
     * app name.
     */
    private val album get() = File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name))

    /** IntentMoudle.startEzvizLive as JS calls it; the intent it started, if any. */
    private fun start(serial: String): Intent? {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The context is resumed on host, so the module has an activity to start LiveActivity
        // from.
        jsModule<MyIntentModule>("IntentMoudle", reactContext(host)).startEzvizLive(serial, 1, "门店")
        return shadowOf(host).nextStartedActivity
    }

    private fun open(serial: String) = Robolectric.buildActivity(LiveActivity::class.java, start(serial)).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun LiveActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun LiveActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Grants every permission the screen may ask for, so no request interrupts saving or talking.
     */
    private fun grant() = shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE,
        READ_EXTERNAL_STORAGE, MANAGE_EXTERNAL_STORAGE, READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)

    @Test
    fun startEzvizLiveOpensTheScreenWhichPlaysAfterMessage102() {
        assertNull(start(""))
        val live = open("E10000001")
        // Once playing, the loading view is hidden and the snapshot, record, playback and
        // full-screen controls are enabled.
        assertFalse(live.findViewById<View>(R.id.vod_loading).isVisible)
        assertTrue(listOf(R.id.snapshot, R.id.preview_record, R.id.playback_toggle_btn, R.id.full_screen)
            .all { live.findViewById<View>(it).isEnabled })
    }

    @Test
    fun failedPlayShowsTheReasonAndKeepsTheControlsOff() {
        val live = open("E10000003")
        assertTrue(live.findViewById<View>(R.id.playback_playerStatus_retry_layout).isVisible)
        // The failure tip shows the reason text with the error code in brackets, and the controls
        // stay disabled.
        assertEquals("设备不在线 [400901]", live.text(R.id.playback_playerStatus_failTips_tv))
        assertFalse(live.findViewById<View>(R.id.snapshot).isEnabled)
    }

    @Test
    fun snapshotWritesAJpegAndToasts() {
        grant()
        open("E10000001").click(R.id.snapshot)
        assertEquals("截图已经保存到相册", ShadowToast.getTextOfLatestToast())
        val jpeg = album.listFiles()!!.single { it.name.endsWith(".jpg") }.readBytes()
        // A JPEG file starts with the bytes FF D8, so this checks the file really is JPEG-encoded.
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun recordStartAndStopSavesTheVideoToTheAlbum() {
        grant()
        val live = open("E10000001")
        live.click(R.id.preview_record)
        // The first click starts recording and the timer shows 00:00; the second click stops it.
        assertEquals("00:00", live.text(R.id.preview_record_time_iv))
        live.click(R.id.preview_record)
        assertEquals("录像已经保存到相册", ShadowToast.getTextOfLatestToast())
        // The copy into the album can finish after the toast, so the test polls for up to 15
        // seconds.
        val deadline = System.currentTimeMillis() + 15_000
        while (album.listFiles { f -> f.name.endsWith(".mp4") }.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
        }
        val video = album.listFiles()!!.single { it.name.endsWith(".mp4") }.readBytes()
        // Bytes 4 to 7 of an MP4 file hold the ftyp box type, which shows a real MP4 was written.
        assertEquals("ftyp", String(video, 4, 4))
    }

    @Test
    fun qualityChangeOnADeviceGoneFromTheAccountDoesNotCrash() {
        // The device is on the account when the screen opens and is removed before the quality
        // change, so the change fails inside the view model.
        EZOpenSDK.getInstance().addDevice("E20000002", "ABCDEF")
        val live = open("E20000002")
        EZOpenSDK.getInstance().deleteDevice("E20000002")
        val crash = AtomicReference<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // An exception on another thread would not fail the test by itself, so the default handler
        // keeps the latest one. The old handler is restored in finally so later tests are
        // unaffected.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash.set(e) }
        try {
            live.click(R.id.hd)
            // Waits until the view model scope has no running child jobs, meaning the quality
            // change has finished.
            while (live.viewModel.viewModelScope.coroutineContext[Job]!!.children.any()) Thread.sleep(10)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertNull(crash.get())
    }

    @Test
    fun talkPanelOpensAndTalkError114ShowsItsReason() {
        grant()
        EZOpenSDK.getInstance().addDevice("E20000001", "ABCDEF") // online, no talk support
        val live = open("E20000001")
        live.click(R.id.talk)
        // The talk panel is a fragment, found by its tag.
        val talk = live.supportFragmentManager.findFragmentByTag(EzvizDeviceTalkFragment.tag)!!
        assertEquals("点击重试", talk.requireView().findViewById<TextView>(R.id.talk_audio_notice_tv).text)
        // The toast gives the failure reason with code 510000, and the detail panel closes again.
        assertEquals("对讲失败,该设备不支持对讲[510000]", ShadowToast.getTextOfLatestToast())
        assertFalse(live.findViewById<View>(R.id.preview_operation_detail_layout).isVisible)
    }

    @Test
    @Suppress("DEPRECATION")
    fun backClosesTheTalkPanelFirstThenTheScreen() {
        grant()
        val live = open("E10000001")
        live.click(R.id.talk)
        val panel = live.findViewById<View>(R.id.preview_operation_detail_layout)
        assertTrue(panel.isVisible)
        // The first back press only closes the talk panel; the second finishes the screen.
        live.onBackPressed()
        assertFalse(panel.isVisible)
        assertFalse(live.isFinishing)
        live.onBackPressed()
        assertTrue(live.isFinishing)
    }

    @Test
    fun talkDisconnectedRetriesOnTapAndTheBackKeyEndsTheTalkThenLeaves() {
        grant()
        val live = open("E10000001")
        live.click(R.id.talk)
        val notice = live.supportFragmentManager.findFragmentByTag(EzvizDeviceTalkFragment.tag)!!
            .requireView().findViewById<TextView>(R.id.talk_audio_notice_tv)
        // Message 115 is handed straight to the activity's handler. The notice then offers a retry
        // and accepts a tap.
        live.handleMessage(Message.obtain(null, 115))
        assertEquals("已断开连接，点击重试", notice.text)
        shadowOf(notice).checkedPerformClick() // as a tap: refused while the notice is disabled
        idle()
        assertEquals("请说话", notice.text)
        // Sends a down and then an up of the back key, as a real key press does, and lets posted
        // work run.
        val back = { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { live.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }; idle() }
        back()
        // The first back ends the talk and closes the panel without leaving; the second back
        // finishes the screen.
        assertEquals("已断开连接，点击重试", notice.text)
        assertFalse(live.findViewById<View>(R.id.preview_operation_detail_layout).isVisible || live.isFinishing)
        back()
        assertTrue(live.isFinishing)
    }
}
