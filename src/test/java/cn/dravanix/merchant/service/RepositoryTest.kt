/*
 * Drives Repository, the app-update check, the HTTP exception parser and the privacy-ready call
 * against a local MerchantServer, reaching them the way JavaScript does through IntentMoudle. Each
 * test instance starts its own server in a field initializer, which writes the server's base URL
 * and a token into CacheDoubleStaticUtils before any request is made; @After stops it. Callbacks
 * arrive on background threads or are posted to the main looper, which Robolectric only runs when
 * told to. await and updateCheck bring those results back to the test thread by polling and
 * draining that looper.
 */
package cn.dravanix.merchant.service

import android.app.Activity
import android.os.Looper
import cn.dravanix.merchant.MyIntentModule
import cn.dravanix.merchant.jsModule
import cn.dravanix.merchant.reactContext
import cn.dravanix.merchant.service.exception.HttpExceptionParserHolder
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.facebook.react.bridge.PromiseImpl
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import merchantserver.MerchantServer
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.text.ParseException
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.ZipFile
import javax.net.ssl.SSLHandshakeException

/** Starts the merchant server stand-in on a free port and points the app at it as JS does (Tplink.setBaseUrl). */
fun startServer(): MerchantServer = MerchantServer(0, MerchantServer.DATA_FILE).also {
    // Port 0 lets the server take any free port, so the URL is read back from the running server;
    // the token is cached alongside it so later requests carry it.
    CacheDoubleStaticUtils.put("baseUrl", it.baseUrl())
    CacheDoubleStaticUtils.put("token", "merchant-token-1001")
}

/**
 * Polls for up to 10 s. Each pass sleeps 10 ms to let background threads progress, then runs the
 * main looper's queued tasks, since posted callbacks only run when the test idles it. A condition
 * still false at the deadline fails with the given label.
 */
fun await(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** IntentMoudle.startAppUpdateCheck(true) as JS calls it; what its promise settled with. */
fun updateCheck(intents: MyIntentModule): Any? {
    val result = AtomicReference<Any>()
    // Resolve and reject both store their first argument, so the returned value is the settled
    // message whichever way the promise went, and await ends as soon as either fires.
    intents.startAppUpdateCheck(true, PromiseImpl({ result.set(it[0]) }, { result.set(it[0]) }))
    await("update check") { result.get() != null }
    return result.get()
}

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh server per test instance; its construction also overwrites the cached baseUrl and
     * token.
     */
    private val server = startServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The module is looked up by its JS name under a React context whose current activity is the
     * one built above.
     */
    private val intents = jsModule<MyIntentModule>("IntentMoudle", reactContext(activity))

    @After
    fun stop() = server.stop()

    @Test
    fun aStoresDayOfLogsComesPagedNewestFirstWithItsUsers() = runBlocking {
        // Today's bounds in GMT+8: midnight to one millisecond before the next midnight, so the
        // range covers exactly one calendar day there.
        val zone = ZoneId.of("Asia/Shanghai")
        val day = LocalDate.now(zone)
        val start = day.atStartOfDay(zone).toInstant().toEpochMilli()
        val end = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1
        // Pages 0 to 3 of size 3. The expected counts 3, 3, 2 and 0 add up to 8 logs for the day,
        // so page 3 is empty and its logs map has no date key.
        val pages = (0..3).map { Repository.getInstance().getCsrLogs("store-001", start, end, it, 3).first().getOrThrow() }
        assertEquals(listOf(listOf(day.toString()), listOf(day.toString()), listOf(day.toString()), listOf()), pages.map { it.logs!!.keys.toList() })
        val logs = pages.flatMap { it.logs!!.values.flatten() }
        assertEquals(listOf(3, 3, 2, 0), pages.map { it.logs!!.values.sumOf { l -> l.size } })
        assertEquals(8, logs.map { it._id }.distinct().size)
        // The concatenation of all pages must already be sorted newest first, which checks order
        // across page boundaries as well as within each page.
        assertEquals(logs.sortedByDescending { it.createdAt }, logs)
        // Pages carry user records next to their logs: page 1 has exactly these two user keys, and
        // page 2 a credit of 98.5 for u1001.
        assertEquals(setOf("u1001", "u1002"), pages[1].users!!.keys)
        assertEquals(98.5, pages[2].users!!["u1001"]!!["credit"])
    }

    @Test
    fun updateCheckDownloadsANewerApkAndTellsOfNoneOrOfTheNetworkError() {
        // Where the newer APK is expected: the download folder under the external cache, or under
        // the internal cache when there is none.
        val apk = File(app.externalCacheDir ?: app.cacheDir, "download/merchant_1.2.0.apk")
        assertEquals("有新版本升级", updateCheck(intents))
        // Done only when no thread named AppUpdate-download is still alive and the file exists, so
        // the archive is not opened while still being written.
        await("download") { Thread.getAllStackTraces().keys.none { it.name == "AppUpdate-download" } && apk.isFile }
        ZipFile(apk).use { assertTrue(String(it.getInputStream(it.getEntry("AndroidManifest.txt")).readBytes()).contains("versionName=1.2.0")) }
        // Raising the installed versionCode to 3 makes the same server reply not count as newer,
        // so the second check resolves with the no-update message.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 3
        assertEquals("已经是最新版本了", updateCheck(intents))
        // With the server stopped the next request cannot connect, and the message starts with the
        // network-error text followed by the exception class in brackets.
        server.stop()
        assertTrue(updateCheck(intents).toString().startsWith("网络连接异常[java.net.ConnectException]"))
    }

    @Test
    fun httpExceptionParserNamesEachKindOfFailure() {
        // One failure of each kind the parser distinguishes; the HttpException wraps a 500
        // response with an empty body.
        val failures = listOf(ConnectException("a"), HttpException(Response.error<Any>(500, "".toResponseBody())),
            SSLHandshakeException("b"), JSONException("c"), ParseException("d", 0), SocketTimeoutException("e"),
            IllegalStateException("f"), RuntimeException("g"))
        // substringBefore('[') keeps only the category. ConnectException and HTTP 500 share one,
        // as do JSONException and ParseException; IllegalStateException gets its own reinstall
        // advice and RuntimeException falls to unknown.
        assertEquals(listOf("网络连接异常", "网络连接异常", "网络已断开", "解析报文失败", "解析报文失败", "连接超时", "请卸载APP，重新安装应用！", "未知错误"),
            failures.map { HttpExceptionParserHolder.parse(it).substringBefore('[') })
        // Full form: category, then the exception class in brackets, then its message in brackets;
        // the unknown-error case carries only the message.
        assertEquals("网络连接异常[java.net.ConnectException][a]", HttpExceptionParserHolder.parse(failures[0]))
        assertEquals("未知错误[g]", HttpExceptionParserHolder.parse(failures.last()))
    }

    @Test
    fun isPrivacyReadySettlesAndStartsCrashReportingOnceReady() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        val settled = mutableListOf<Any?>()
        // With false the promise still resolves, with false, and crash reporting is not started,
        // so its app ID is not yet the configured one.
        intents.isPrivacyReady(false, PromiseImpl({ settled += it[0] }, {}))
        assertNotEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
        // With true it resolves true and crash reporting starts, after which CrashReport reports
        // the configured app ID.
        intents.isPrivacyReady(true, PromiseImpl({ settled += it[0] }, {}))
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
        assertEquals(listOf(false, true), settled)
        Thread.setDefaultUncaughtExceptionHandler(handler) // bugly's would end the test JVM on another test's crash
    }
}
