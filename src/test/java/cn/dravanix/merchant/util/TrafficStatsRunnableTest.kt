package cn.dravanix.merchant.util

import android.os.Looper
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrafficStats
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrafficStatsRunnableTest {
    @Test
    fun eachSecondReportsTheReceivedKbAsKbOrMbPerSecond() {
        val rates = mutableListOf<String>()
        var kb = 10_000
        ShadowTrafficStats.setTotalRxBytes(kb * 1024)
        val runnable = TrafficStatsRunnable(false, Process.myUid())
        runnable.callback = object : TrafficStatsRunnable.TrafficStatsCallback {
            override fun onResult(speedValue: String) { rates += speedValue }
        }
        runnable.reset()
        runnable.start()
        for (delta in listOf(512, 1024, 3072)) {
            kb += delta
            ShadowTrafficStats.setTotalRxBytes(kb * 1024)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        runnable.stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("512 KB/s", "1024 KB/s", "3.00 MB/s"), rates)
    }
}
