package cn.dravanix.merchant.tplink

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.dravanix.merchant.BlePackage
import cn.dravanix.merchant.MainApplication
import cn.dravanix.merchant.MyIntentModule
import cn.dravanix.merchant.R
import cn.dravanix.merchant.tplink.player.PlaybackActivity
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val looper = shadowOf(Looper.getMainLooper())

    private fun start(serial: String): Intent? {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ctx = ReactApplicationContext(app).apply { onHostResume(host) }
        @Suppress("UNCHECKED_CAST")
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke(app.reactNativeHost) as List<ReactPackage>
        val intents = packages.flatMap { (it as? BlePackage)?.createNativeModules(ctx) ?: emptyList() }
            .first { it.name == "IntentMoudle" } as MyIntentModule
        intents.startTpBackLive(serial, "收银台", 1)
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun explore() {
        SMBCloudSDKContext.setAkSk("ak", "sk")
        val pb = Robolectric.buildActivity(PlaybackActivity::class.java, start("TPC7B2C90003")).setup().get()
        looper.idleFor(Duration.ofSeconds(2))
        fun t(id: Int) = pb.findViewById<TextView>(id)?.text
        println("now=" + System.currentTimeMillis())
        println("date=" + t(R.id.playback_pick_date_tv) + " begin=" + t(R.id.begin_time_tv) + " end=" + t(R.id.end_time_tv))
        println("retry=" + pb.findViewById<View>(R.id.playback_playerStatus_retry_layout).visibility + " tips=" + t(R.id.playback_playerStatus_failTips_tv))
        println("list=" + pb.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list).adapter!!.itemCount)
    }
}
