/*
 * Samples a TrafficStats byte counter once per period on the main looper and reports the change as
 * a speed string. reset() stores a baseline and start() posts the first tick. Each run() reads the
 * counter, diffs it against the stored value, formats the result for the callback and reposts
 * itself. It keeps doing so until stop() clears the running flag and the handler.
 */
package cn.dravanix.merchant.util

import android.net.TrafficStats
import android.os.Handler
import android.os.Looper

import java.text.DecimalFormat

/**
 * isTxMode picks the transmit or the receive counter. uid is only used to test whether per-uid
 * counting is supported; the value actually read is the device-wide total.
 */
class TrafficStatsRunnable(private val isTxMode: Boolean, private val uid: Int) : Runnable {
    private var lastTimeStamp: Long = 0
    private val periodMillis: Long = 1000

    private var lastTotalBytes: Long = 0
    private var handler: Handler? = Handler(Looper.getMainLooper())
    var callback: TrafficStatsCallback? = null

    private val df: DecimalFormat = DecimalFormat("#.00")

    fun reset() {
        val now = System.currentTimeMillis()

        // The counter is kept in KiB, since shr 10 divides by 1024. It is 0 when the per-uid query
        // returns UNSUPPORTED.
        val last = if (isTxMode) {
            if (TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED.toLong()) {
                TrafficStats.getTotalTxBytes() shr 10
            } else {
                0L
            }
        } else {
            if (TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED.toLong()) {
                TrafficStats.getTotalRxBytes() shr 10
            } else {
                0L
            }
        }

        lastTimeStamp = now
        lastTotalBytes = last
    }

    private var isRunning = false

    /**
     * Call reset() first. Otherwise the first tick diffs against 0 and reports the whole total
     * since boot as one period's speed.
     */
    fun start() {
        isRunning = true
        if (null == this.handler) {
            this.handler = Handler(Looper.getMainLooper())
        }
        this.handler?.postDelayed(this, periodMillis)
    }

    fun stop() {
        isRunning = false
        handler?.removeCallbacks(this)
        handler = null
    }

    override fun run() {
        // After stop(), a tick that was already dequeued returns here without reposting.
        if (!isRunning) {
            return
        }

        val now = System.currentTimeMillis()

        val last = if (isTxMode) {
            if (TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED.toLong()) {
                TrafficStats.getTotalTxBytes() shr 10
            } else {
                0L
            }
        } else {
            if (TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED.toLong()) {
                TrafficStats.getTotalRxBytes() shr 10
            } else {
                0L
            }
        }

        // Delta in KiB over one posting period. Elapsed time is not measured, so the delta is
        // treated as a per-second rate.
        val timeRate = (last - lastTotalBytes)

        lastTimeStamp = now
        lastTotalBytes = last

        // Above 1024 KiB the value switches to MB: a delta of 2560 gives 2.5, which "#.00" formats
        // as "2.50 MB/s". A delta of exactly 1024 stays "1024 KB/s".
        val speedValue = if (timeRate > 1024) {
            df.format(timeRate.toDouble() / 1024) + " MB/s"
        } else {
            "$timeRate KB/s"
        }

        // Runs on the main thread because the handler is bound to the main looper.
        callback?.onResult(speedValue)

        if (null == this.handler) {
            this.handler = Handler(Looper.getMainLooper())
        }
        this.handler?.postDelayed(this, periodMillis)
    }

    interface TrafficStatsCallback {
        fun onResult(speedValue: String)
    }
}
