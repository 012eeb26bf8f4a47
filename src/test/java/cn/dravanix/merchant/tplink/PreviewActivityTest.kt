/*
 * Exercises PreviewActivity as IntentMoudle.startTpLive opens it. A host activity makes the call,
 * and the Intent it started, if any, builds the preview, which then gets one second of main-looper
 * time for the live stream to attach. Before each test all camera, audio and storage permissions
 * are granted and SDK keys are set. Tests cover the player and its buttons, and the snapshot and
 * recording files named by toasts. They also cover the talk panel and its back handling, the
 * display modes shown for a fisheye serial, and the speaker volume screen that reads and writes
 * through the SDK.
 */
package cn.dravanix.merchant.tplink

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isVisible
import cn.dravanix.merchant.MyIntentModule
import cn.dravanix.merchant.R
import cn.dravanix.merchant.jsModule
import cn.dravanix.merchant.reactContext
import cn.dravanix.merchant.startApp
import cn.dravanix.merchant.tplink.player.DeviceAudioVolumeActivity
import cn.dravanix.merchant.tplink.player.PreviewActivity
import cn.dravanix.merchant.tplink.player.fragment.DeviceTalkFragment
import cn.dravanix.merchant.tplink.player.fragment.FishEyeDisplayModeFragment
import com.jaltatia.render.common.DisplayMode
import com.jaltatia.render.video.TPTextureGLRenderView
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** PreviewActivity opened through IntentMoudle.startTpLive as JS does, with its talk, fisheye and volume panels. */
@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    private val app = startApp()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun keys() {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE, MANAGE_EXTERNAL_STORAGE, READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        SMBCloudSDKContext.setAkSk("ak", "sk")
    }

    private fun start(serial: String): Intent? {
        jsModule<MyIntentModule>("IntentMoudle", reactContext(host)).startTpLive(serial, "收银台", 1)
        // Null when the module started nothing, as with an empty serial.
        return shadowOf(host).nextStartedActivity
    }

    /**
     * The default of 0 ms runs every task already due without moving the clock.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(serial: String): ActivityController<PreviewActivity> =
        Robolectric.buildActivity(PreviewActivity::class.java, start(serial)).setup().also { idle(1000) }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Compares icons by the resource id the drawable was created from.
     */
    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * The saved file's path: whatever follows the first newline of the latest toast.
     */
    private fun toasted() = ShadowToast.getTextOfLatestToast().substringAfter('\n').let(::File)

    @Test
    fun startTpLiveOpensThePreviewWhichPlays() {
        assertNull(start(""))
        val preview = open("TPC43A6N0001").get()
        assertTrue(preview.findViewById<ViewGroup>(R.id.preview_video_viewHolder).let { it.isVisible && it.getChildAt(0) is TPTextureGLRenderView })
        assertFalse(preview.findViewById<View>(R.id.vod_loading).isVisible)
        assertTrue(listOf(R.id.snapshot, R.id.preview_record, R.id.talk).all { preview.findViewById<View>(it).isEnabled })
        // A non-fisheye device leaves the detail container hidden.
        assertFalse(preview.findViewById<View>(R.id.preview_operation_detail_layout).isVisible) // no fisheye panel
    }

    @Test
    fun snapshotAndRecordSaveFilesAndARecordEndedByPauseResetsTheIcon() {
        val controller = open("TPC43A6N0001")
        val preview = controller.get()
        preview.click(R.id.snapshot)
        // FF D8 is the JPEG start marker.
        assertEquals(listOf(0xFF, 0xD8), toasted().readBytes().take(2).map { it.toInt() and 0xFF })

        preview.click(R.id.preview_record)
        // Starting a recording swaps the icon, and two idled seconds later the timer reads
        // 00:00:02.
        assertEquals(R.mipmap.recording, preview.icon(R.id.record_img))
        idle(2000)
        assertEquals("00:00:02", preview.text(R.id.preview_record_time_iv))
        preview.click(R.id.preview_record)
        // The second click stops and saves; bytes 4 to 7 of the saved file must be the MP4 box
        // type ftyp.
        assertEquals("ftyp", String(toasted().readBytes(), 4, 4))

        // A third click starts another recording, and pausing the activity must end it: the saved
        // toast appears and the icon returns to record.
        preview.click(R.id.preview_record)
        controller.pause()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("录像已经保存到相册"))
        assertEquals(R.mipmap.record, preview.icon(R.id.record_img))
    }

    private fun openTalk(): Pair<PreviewActivity, DeviceTalkFragment> {
        val preview = open("TPC43A6N0001").get()
        preview.click(R.id.talk)
        // The talk panel is the fragment placed in the operation detail container.
        return preview to preview.supportFragmentManager.findFragmentById(R.id.preview_operation_detail_layout) as DeviceTalkFragment
    }

    @Test
    @Suppress("DEPRECATION")
    fun talkPanelStartsTalkShowsItsStatusAndBackClosesItBeforeTheScreen() {
        val (preview, talk) = openTalk()
        // First a connecting notice naming the device, then after 500 ms the hold-to-talk prompt.
        assertEquals("正在与\"收银台\"建立连接", talk.requireView().findViewById<TextView>(R.id.talk_audio_notice_tv).text)
        idle(500)
        assertEquals("按住说话", talk.requireView().findViewById<TextView>(R.id.talk_audio_notice_tv).text)
        // The first back only closes the detail panel and brings back the operation layout; the
        // second finishes the screen.
        preview.onBackPressed()
        assertFalse(preview.findViewById<View>(R.id.preview_operation_detail_layout).isVisible)
        assertTrue(preview.findViewById<View>(R.id.operation_layout).isVisible)
        assertFalse(preview.isFinishing)
        preview.onBackPressed()
        assertTrue(preview.isFinishing)
    }

    @Test
    @Suppress("DEPRECATION")
    fun aFisheyeCameraShowsItsDisplayModesAndTheChosenOneIsAppliedToThePlayer() {
        val preview = open("TPC55F0E0002").get()
        // A fisheye serial opens with the display-mode fragment already in the detail panel, found
        // by its tag.
        val modes = preview.supportFragmentManager.findFragmentByTag(FishEyeDisplayModeFragment.displayModeTag)!!.requireView()
        assertTrue(preview.findViewById<View>(R.id.preview_operation_detail_layout).isVisible)
        val blue = preview.getColor(com.jaltatia.smbcloudbizcommon.R.color.blue_dark)
        // The chosen mode is tinted blue_dark and the others are not, and the activity's
        // currentDisplayMode becomes that mode.
        modes.findViewById<TextView>(R.id.Fisheye180D).performClick()
        assertEquals(blue, modes.findViewById<TextView>(R.id.Fisheye180D).currentTextColor)
        assertNotEquals(blue, modes.findViewById<TextView>(R.id.FisheyeWinPlaneWall).currentTextColor)
        assertEquals(DisplayMode.Fisheye180D, preview.currentDisplayMode)
        preview.onBackPressed()
        assertFalse(preview.findViewById<View>(R.id.preview_operation_detail_layout).isVisible)
        assertFalse(preview.isFinishing)
    }

    @Test
    fun theVolumeScreenSetsTheSpeakerVolumeThroughTheSdk() {
        val (preview, talk) = openTalk()
        talk.requireView().findViewById<View>(R.id.nvr_audio_setVolume_tv).performClick()
        val intent = shadowOf(preview).nextStartedActivity
        // Builds a fresh screen from the same Intent each time, so the second reading is fetched
        // again through the SDK and does not come from the first screen's state.
        fun screen() = Robolectric.buildActivity(DeviceAudioVolumeActivity::class.java, intent).setup().get().also { idle() }
        val volume = screen()
        assertEquals("80%", volume.text(R.id.device_control_speaker_percent_tv))
        val bar = volume.findViewById<SeekBar>(R.id.device_control_speaker_volume_seekbar)
        bar.progress = 35
        // Setting progress does not notify on its own; calling onStopTrackingTouch fires the
        // listener that applies the volume, and 80% becomes 35%.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        idle()
        assertEquals("35%", screen().text(R.id.device_control_speaker_percent_tv))
    }
}
