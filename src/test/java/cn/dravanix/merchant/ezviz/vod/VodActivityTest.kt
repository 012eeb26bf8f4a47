/*
 * Drives the playback screen end to end under Robolectric: each test starts it through the
 * IntentMoudle bridge module the way the JS side would, waits for playback to settle, then taps
 * its views and checks the clip lists, labels and saved files. Every helper follows one pattern:
 * act, then poll with until. Loading and playback finish on other threads and post their results
 * back to the main looper, so only repeated idling lets those results run.
 */
package cn.dravanix.merchant.ezviz.vod

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import cn.dravanix.merchant.MainApplication
import cn.dravanix.merchant.MyIntentModule
import cn.dravanix.merchant.R
import cn.dravanix.merchant.jsModule
import cn.dravanix.merchant.reactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlinx.coroutines.Job

@RunWith(RobolectricTestRunner::class)
class VodActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Polls cond for up to 10 seconds of wall time. Each round runs the main-looper tasks already
     * due, without moving the Robolectric clock, then sleeps 20 ms so other threads can post their
     * results. On timeout it throws IllegalStateException naming what.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(20)
        }
    }

    /** Opens the screen as JS does. */
    private fun launch(serial: String): ActivityController<VodActivity> {
        // A plain host activity supplies the React context. The intent the module starts from it
        // is read back and used to build the screen, so the screen receives exactly the extras the
        // module put in.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        jsModule<MyIntentModule>("IntentMoudle", reactContext(host)).startEzvizVod(serial, 1, "门店前台")
        return Robolectric.buildActivity(VodActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /** Opens the screen and waits until the first clip plays. */
    private fun open(screen: ActivityController<VodActivity> = launch("E10000001")): VodActivity =
        screen.get().also { vod -> until("first clip plays") { vod.mStatus == 3 } }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Scrolls the outer list so group's row is bound, and idles so its nested list_sub lays out.
     * It then returns the vod_item_sub view of entry sub; the !! calls throw if either row has no
     * bound view holder.
     */
    private fun clip(a: VodActivity, group: Int, sub: Int): View =
        a.list!!.apply { scrollToPosition(group); shadowOf(Looper.getMainLooper()).idle() }.findViewHolderForAdapterPosition(group)!!.itemView.findViewById<RecyclerView>(R.id.list_sub)
            .findViewHolderForAdapterPosition(sub)!!.itemView.findViewById(R.id.vod_item_sub)

    /**
     * The clip starting 00:10:00 must be flagged playing in the adapter data and also show its
     * playing marker on screen, with 00:40:00 as its end.
     */
    @Test
    fun opensFromIntentMoudleListsTodayByHourAndPlaysTheFirstClip() {
        val a = open()
        assertEquals(listOf("0 点", "8 点", "12 点", "19 点"), a.adapter.data.map { it.title })
        assertEquals("00:10:00", a.adapter.data[0].subItems[0].startTime)
        assertTrue(a.adapter.data[0].subItems[0].playing)
        assertEquals(View.VISIBLE, clip(a, 0, 0).findViewById<View>(R.id.playing).visibility)
        assertEquals("00:40:00", text(a, R.id.end_time_tv))
        assertEquals(View.GONE, a.findViewById<View>(R.id.vod_loading).visibility)
    }

    @Test
    fun tappingAnotherClipPlaysIt() {
        val a = open()
        clip(a, 1, 0).performClick()
        until("second clip plays") { a.mStatus == 3 }
        assertEquals("08:45:30", text(a, R.id.end_time_tv))
        // Selecting another group's clip moves the single playing flag: group 0's first clip loses
        // it and group 1's gains it.
        assertEquals(listOf(false, true), a.adapter.data.take(2).map { it.subItems[0].playing })
    }

    @Test
    fun pickingADateWithoutRecordingsShowsTheEmptyView() {
        val a = open()
        a.findViewById<View>(R.id.selete_date_ll).performClick()
        val dlg = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so (2023, 5, 1) is 1 June 2023, shown as 2023-06-01.
        dlg.updateDate(2023, 5, 1)
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("empty view") { a.empty!!.visibility == View.VISIBLE }
        assertEquals("2023-06-01", text(a, R.id.playback_pick_date_tv))
        assertTrue(a.adapter.data.isEmpty())
    }

    @Test
    fun anOfflineDevicesFailedSearchEndsTheLoading() {
        val vm = launch("E10000003").get().viewModel
        // A Job's children only lists coroutines that have not finished, so this waits until every
        // search launched in viewModelScope has ended.
        until("searches done") { vm.viewModelScope.coroutineContext[Job]!!.children.none() }
        assertFalse(vm.container.uiStateFlow.value.isLoading)
    }

    @Test
    fun aPausedClipComesBackPlayingWithoutItsFrameWhenTheScreenResumes() {
        val screen = launch("E10000001")
        val a = open(screen)
        // The toggle pauses the clip first; the controller then pauses and resumes the activity,
        // and the clip is expected to play again with coverImage hidden.
        a.findViewById<View>(R.id.playback_toggle_btn).performClick()
        screen.pause().resume()
        until("clip plays again") { a.mStatus == 3 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.coverImage).visibility)
    }

    @Test
    fun speedCyclesItsLabel() {
        val a = open()
        // Five taps, starting from the speed the screen opens with; the fifth label is x1 again,
        // so the labels wrap around.
        val labels = List(5) { a.findViewById<View>(R.id.playback_speed_btn).performClick(); text(a, R.id.playback_speed_text) }
        assertEquals(listOf("x2", "x4", "x1/4", "x1/2", "x1"), labels)
    }

    @Test
    fun snapshotAndRecordAreSavedToTheAlbum() {
        // Grants every permission the app's manifest requests, so saving to the album is not
        // stopped by a permission check.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!)
        val a = open()
        // The album is DCIM/<app_name> under external storage.
        val album = File(Environment.getExternalStorageDirectory(), "DCIM/" + a.getString(R.string.app_name))
        a.findViewById<View>(R.id.playback_snapshot).performClick()
        assertEquals("截图已经保存到相册", ShadowToast.getTextOfLatestToast())
        assertTrue(album.listFiles()!!.any { it.name.endsWith(".jpg") && it.length() > 0 })
        // Two taps: the first starts recording and the second stops it. Unlike the .jpg, the .mp4
        // is polled for with until.
        a.findViewById<View>(R.id.playback_record).performClick()
        a.findViewById<View>(R.id.playback_record).performClick()
        assertEquals("录像已经保存到相册", ShadowToast.getTextOfLatestToast())
        until("video in album") { album.listFiles()!!.any { it.name.endsWith(".mp4") } }
    }

    @Test
    fun pauseKeepsTheVideoWindowAndPickingADayWithFewerGroupsPlaysItsFirstClip() {
        val a = open()
        // Group 3 is today's last group. The day picked below has only three groups, indices 0 to
        // 2, so the old selection points past the end and the screen has to start that day's first
        // clip.
        clip(a, 3, 0).performClick()
        until("last group's clip plays") { a.mStatus == 3 }
        val window = a.findViewById<View>(R.id.vg_play_window)
        val height = window.height
        a.findViewById<View>(R.id.playback_toggle_btn).performClick()
        // Waits for the paused frame to get a height, so the comparison runs after layout.
        until("paused frame laid out") { a.findViewById<View>(R.id.coverImage).height > 0 }
        assertEquals(height, window.height)
        a.findViewById<View>(R.id.selete_date_ll).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 0, 1) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog above picked (2024, 0, 1), which is 1 January 2024; that day's first clip
        // ends at 08:45:30.
        until("first clip plays") { a.mStatus == 3 }
        assertEquals(listOf("8 点", "12 点", "19 点"), a.adapter.data.map { it.title })
        assertEquals("08:45:30", text(a, R.id.end_time_tv))
    }
}
