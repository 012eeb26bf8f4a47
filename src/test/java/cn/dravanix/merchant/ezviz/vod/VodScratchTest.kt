package cn.dravanix.merchant.ezviz.vod

import android.content.res.Configuration
import android.os.Looper
import android.view.View
import cn.dravanix.merchant.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.Intent

@RunWith(RobolectricTestRunner::class)
class VodScratchTest {
    @Test
    fun fullScreenAndPauseResume() {
        val app = RuntimeEnvironment.getApplication()
        val ctl = Robolectric.buildActivity(VodActivity::class.java, Intent(app, VodActivity::class.java)
            .putExtra("deviceSerial", "E10000002").putExtra("cameraNo", 1).putExtra("deviceName", "x")).setup()
        val a = ctl.get()
        val end = System.currentTimeMillis() + 10000
        while (a.mStatus != 3 && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("SCRATCH status=" + a.mStatus + " data=" + a.adapter.data.map { it.title })
        a.findViewById<View>(R.id.playback_toggle_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("SCRATCH after pause status=" + a.mStatus)
        a.findViewById<View>(R.id.playback_toggle_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("SCRATCH after resume status=" + a.mStatus)
        a.findViewById<View>(R.id.full_screen).performClick()
        println("SCRATCH orient req=" + a.requestedOrientation)
        val c = Configuration(a.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        RuntimeEnvironment.setQualifiers("land")
        ctl.configurationChange(c)
        shadowOf(Looper.getMainLooper()).idle()
        println("SCRATCH land list=" + a.findViewById<View>(R.id.list) + " status=" + a.mStatus)
        a.findViewById<View>(R.id.progress_seekbar).let { (it as android.widget.SeekBar).progress = 500 }
    }
}
