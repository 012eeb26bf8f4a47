/*
 * Checks TrafficStatsRunnable's once-a-second rate reports. Before each second, the test raises
 * the device-wide received-byte counter by a known number of KB and then advances Robolectric's
 * main looper by one second. Every string sent to the callback is collected and compared with the
 * expected list.
 */
package cn.dravanix.merchant.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.TrafficStats;
import android.os.Looper;
import android.os.Process;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficStatsRunnableTest.ShadowUidTraffic.class)
public class TrafficStatsRunnableTest {
    /** Robolectric counts no bytes per uid (UNSUPPORTED); a device does. */
    @Implements(TrafficStats.class)
    public static class ShadowUidTraffic extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 0;
        }
    }

    @Test
    public void eachSecondReportsTheReceivedKbAsKbOrMbPerSecond() {
        List<String> rates = new ArrayList<>();
        int kb = 10_000;
        ShadowTrafficStats.setTotalRxBytes(kb * 1024);
        TrafficStatsRunnable runnable = new TrafficStatsRunnable(false, Process.myUid());
        runnable.setCallback(rates::add);
        runnable.reset();
        runnable.start();
        for (int delta : new int[] {512, 1024, 3072}) {
            // Raises the total by delta KB, so each second should see 512, 1024, then 3072 KB.
            ShadowTrafficStats.setTotalRxBytes((kb += delta) * 1024);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        runnable.stop();
        // An extra second after stop checks that no fourth rate arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 1024 KB/s still prints in KB, while 3072 KB/s prints as 3072 / 1024 = 3.00 MB/s.
        assertEquals(List.of("512 KB/s", "1024 KB/s", "3.00 MB/s"), rates);
    }
}
