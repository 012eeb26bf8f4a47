/*
 * Drives PlaybackActivity as IntentMoudle.startTpBackLive opens it. A plain host activity makes
 * the module call, and the Intent it started builds the playback screen, which then gets one
 * second of main-looper time for its play-info request, recording list and first play. Helpers
 * read labels, click views and pick dates through the real DatePickerDialog, each followed by
 * idling so posted work runs. Recordings come from TPCloud's per-serial device table, which one
 * test extends through reflection. SDK keys are set on every open, and an empty key makes the
 * play-info request fail.
 */
package cn.dravanix.merchant.tplink

import android.Manifest.permission.*
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.ActivityInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.dravanix.merchant.MainApplication
import cn.dravanix.merchant.MyIntentModule
import cn.dravanix.merchant.R
import cn.dravanix.merchant.jsModule
import cn.dravanix.merchant.reactContext
import cn.dravanix.merchant.tplink.player.PlaybackActivity
import cn.dravanix.merchant.tplink.player.VodItemAdapter
import com.jaltatia.render.video.TPTextureGLRenderView
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.TPCloud
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** PlaybackActivity as IntentMoudle.startTpBackLive opens it, on the TP stand-in's devices (times in GMT+8). */
@RunWith(RobolectricTestRunner::class)
class PlaybackActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Advances the main looper's clock, so delayed posts such as the playback time ticks run as if
     * that many seconds had passed.
     */
    private fun idle(seconds: Long = 1) = looper.idleFor(Duration.ofSeconds(seconds))

    /** JS: IntentMoudle.startTpBackLive(serial, name, 1) with a current activity; the screen it started, 1 s on. */
    private fun open(serial: String, keys: String = "k"): PlaybackActivity {
        SMBCloudSDKContext.setAkSk(keys, keys)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        jsModule<MyIntentModule>("IntentMoudle", reactContext(host)).startTpBackLive(serial, "收银台", 1)
        // nextStartedActivity is the Intent the module launched from host, so the built screen
        // gets the same extras JavaScript would give it.
        return Robolectric.buildActivity(PlaybackActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .also { idle() }
    }

    private fun PlaybackActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun PlaybackActivity.click(id: Int, seconds: Long = 1) = findViewById<View>(id).performClick().also { idle(seconds) }

    /**
     * Hour-group titles, read from the list's adapter in adapter order.
     */
    private fun PlaybackActivity.hours() = (findViewById<RecyclerView>(R.id.list).adapter as VodItemAdapter).data.map { it.title }

    /** The date dialog of selete_date_ll, set to y-m-d and confirmed. */
    private fun PlaybackActivity.pick(y: Int, m: Int, d: Int) {
        findViewById<View>(R.id.selete_date_ll).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { datePicker.updateDate(y, m - 1, d) }
            .getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun startTpBackLiveOpensTodayAndPlaysItsFirstRecording() {
        val pb = open("TPC7B2C90003") // records all day
        // The date label defaults to today in the JVM's default zone as yyyy-MM-dd; with an
        // all-day recording, the first hour group is 00:00 and playback starts at midnight.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), pb.text(R.id.playback_pick_date_tv))
        assertEquals("00:00", pb.hours().first())
        assertEquals("00:00:00", pb.text(R.id.begin_time_tv))
        assertFalse(pb.findViewById<View>(R.id.playback_playerStatus_retry_layout).isVisible)
        // A TPTextureGLRenderView as the holder's first child shows that a player was attached.
        assertTrue(pb.findViewById<android.view.ViewGroup>(R.id.playback_video_viewHolder).getChildAt(0) is TPTextureGLRenderView)
    }

    @Test
    fun aPickedDateListsItsRecordingsByHourAndPlaysTheFirstAndADayWithoutAnyShowsNoRecordings() {
        val pb = open("TPC43A6N0001")
        pb.pick(2025, 6, 1)
        assertEquals("2025-06-01", pb.text(R.id.playback_pick_date_tv))
        // On 2025-06-01 this device's recordings fall into five hour groups, and playback starts
        // at the first of them, 08:00:00.
        assertEquals(listOf("08:00", "10:00", "12:00", "14:00", "18:00"), pb.hours())
        assertEquals("08:00:00", pb.text(R.id.begin_time_tv))
        // A date with no recordings shows the no-recordings tip and the empty view.
        pb.pick(2099, 1, 1)
        assertEquals("无录像", pb.text(R.id.playback_playerStatus_failTips_tv))
        assertTrue(pb.findViewById<View>(R.id.empty).isVisible)
    }

    @Test
    fun aTappedRecordingPlaysFromItsStart() {
        val pb = open("TPC43A6N0001").apply { pick(2025, 6, 1) }
        val list = pb.findViewById<RecyclerView>(R.id.list)
        // The list has no window size here, so it is measured and laid out by hand; without this
        // no view holders exist and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        // Position 1 is the 10:00 hour group. Its nested list_sub holds that hour's recordings,
        // and tapping item 1 there starts playback at 10:40:01.
        val motions = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.list_sub)
        motions.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.vod_item_sub).performClick()
        idle()
        assertEquals("10:40:01", pb.text(R.id.begin_time_tv))
    }

    @Test
    fun switchingOffTimingPlaysOnlyTheMotionEvents() {
        val pb = open("TPC43A6N0001").apply { pick(2025, 6, 1) }
        // Idles zero seconds, so the label shows the jump to the first motion event rather than
        // time played after it.
        pb.click(R.id.playback_event_type_timing_tv, 0)
        assertEquals("10:15:20", pb.text(R.id.begin_time_tv))
    }

    @Test
    fun speedStepsToTheDevicesNextScale() {
        val pb = open("TPC43A6N0001").apply { pick(2025, 6, 1) }
        // One step up from the default speed is x2. The stamp then reads 08:00:06, consistent with
        // three seconds idled since the click played at double speed.
        pb.click(R.id.playback_speed_btn)
        assertEquals("x2", pb.text(R.id.playback_speed_text))
        idle(2)
        assertEquals("08:00:06", pb.text(R.id.begin_time_tv))
    }

    @Test
    fun snapshotSavesAJpegToTheAlbum() {
        // All camera, audio and storage permissions are granted up front so saving to the album is
        // not stopped by a runtime permission check.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE, MANAGE_EXTERNAL_STORAGE, READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        open("TPC7B2C90003").click(R.id.playback_snapshot)
        // The toast gives the saved path after a fixed prefix and newline. The file must sit in
        // DCIM/<app name> and begin with FF D8, the JPEG start marker.
        val path = ShadowToast.getTextOfLatestToast().substringAfter("截图已经保存到相册 \n")
        assertEquals(File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name)), File(path).parentFile)
        assertEquals(listOf(0xFF, 0xD8), File(path).readBytes().take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun retryAfterAFailedPlayInfoRequestAsksAgain() {
        // Empty keys make the play-info request fail, leaving the retry layout up with the
        // load-failed text.
        val pb = open("TPC7B2C90003", keys = "")
        assertEquals(app.getString(R.string.base_load_failed_retry), pb.text(R.id.playback_playerStatus_failTips_tv))
        SMBCloudSDKContext.setAkSk("k", "k")
        pb.click(R.id.playback_playerStatus_retry_layout)
        assertFalse(pb.findViewById<View>(R.id.playback_playerStatus_retry_layout).isVisible)
        assertEquals("00:00:00", pb.text(R.id.begin_time_tv))
    }

    @Test
    fun moreThanOnePageOfRecordingsAreAllListed() {
        // Builds a device with 120 recordings on 2025-06-01 and copies its talk modes, sample
        // rates and speeds from a known device. It is put into TPCloud's private static devices
        // map under TPBUSY so it opens like any serial.
        TPCloud.device("TPC43A6N0001")!!.let { d ->
            val busy = TPCloud.Device().apply {
                qrCode = "TPBUSY"; channels = 1; talkModes = d.talkModes; sampleRates = d.sampleRates; speeds = d.speeds
                recordings = mapOf("2025-06-01" to (0 until 120).map { i ->
                    TPCloud.Recording().apply { start = "%02d:%02d:00".format(i / 60, i % 60); end = "%02d:%02d:30".format(i / 60, i % 60) }
                })
            }
            @Suppress("UNCHECKED_CAST")
            (TPCloud::class.java.getDeclaredField("devices").apply { isAccessible = true }.get(null) as MutableMap<String, Any>)["TPBUSY"] = busy
        }
        val pb = open("TPBUSY").apply { pick(2025, 6, 1) }
        // All 120 must reach the adapter's sub-items and the end label must show the last one's
        // end, so recordings spread over more than one page are all collected.
        assertEquals(120, (pb.findViewById<RecyclerView>(R.id.list).adapter as VodItemAdapter).data.sumOf { it.subItems.size })
        assertEquals("01:59:30", pb.text(R.id.end_time_tv))
    }

    @Test
    @Config(qualifiers = "land")
    fun fullScreenOpensInLandscapePlaysAndBackCloses() {
        SMBCloudSDKContext.setAkSk("k", "k")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opens the screen directly with a device bean and full-screen flag 1, without going
        // through IntentMoudle.
        PlaybackActivity.startPlaybackActivity(host, SMBCloudSDKDeviceBean().apply { qrCode = "TPC7B2C90003" }, 1)
        val pb = Robolectric.buildActivity(PlaybackActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        // Under the land qualifier the activity requests landscape orientation and plays from
        // midnight, and back finishes it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pb.requestedOrientation)
        assertEquals("00:00:00", pb.text(R.id.begin_time_tv))
        @Suppress("DEPRECATION") pb.onBackPressed()
        assertTrue(pb.isFinishing)
    }
}
