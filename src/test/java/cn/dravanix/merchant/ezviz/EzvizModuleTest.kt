/*
 * Runs the Ezviz bridge module and the EZPlayer view manager as JavaScript would, against the
 * EZOpenSDK under Robolectric. Module methods are found by name among the @ReactMethod methods.
 * Each is called with a proxy Promise that records how it settled, and the test waits for that
 * record because a method may settle after it returns. Player commands go through receiveCommand
 * by their names in commandsMap, and the main looper is run until idle so posted work finishes.
 * Events the view sends to JavaScript are read from ShadowReactContext's record as name and
 * payload pairs.
 */
package cn.dravanix.merchant.ezviz

import android.os.Looper
import cn.dravanix.merchant.MainApplication
import cn.dravanix.merchant.host.BridgeShadows.ShadowReactContext
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.videogo.exception.BaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Calendar
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The Ezviz module and the EZPlayer view, made from the app's EzvizPackage and called as JavaScript does. */
@RunWith(RobolectricTestRunner::class)
class EzvizModuleTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val ctx = ReactApplicationContext(app)
    /**
     * getPackages is not public, so it is called by reflection, and the single EzvizPackage is
     * picked from the host's list.
     */
    private val pkg = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        .invoke(app.reactNativeHost).let { ps -> (ps as List<*>).single { it is EzvizPackage } as ReactPackage }
    /**
     * The module is made in a plain ReactApplicationContext with no activity.
     */
    private val module = pkg.createNativeModules(ctx).single { it.name == "Ezviz" }

    /** Calls the @ReactMethod [name]; returns what the promise settled with ("resolve"/"reject" and the value). */
    private fun call(name: String, vararg args: Any): Pair<String, Any?> {
        val settled = LinkedBlockingQueue<Pair<String, Any?>>()
        // Every Promise method lands here. Its name, such as resolve or reject, is queued with its
        // first argument, and null is returned because Promise methods return nothing.
        val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, a ->
            settled.add(m.name to a?.first()); null
        } as Promise
        // Exactly one @ReactMethod must carry the name, or single throws. The promise is passed as
        // the last argument, as the bridge does.
        module.javaClass.declaredMethods.single { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
            .apply { isAccessible = true }.invoke(module, *args, promise)
        // Waits at most 5 seconds, then fails with the method's name instead of hanging.
        return settled.poll(5, TimeUnit.SECONDS) ?: error("$name never settled")
    }

    private fun ok(name: String, vararg args: Any): Any? = call(name, *args).also { assertEquals("resolve", it.first) }.second
    private fun map(name: String, vararg args: Any) = (ok(name, *args) as ReadableMap).toHashMap()
    private fun list(name: String, vararg args: Any) = (ok(name, *args) as ReadableArray).toArrayList()
    private fun js(vararg kv: Any) = JavaOnlyMap.of(*kv)

    /**
     * JUnit makes a new instance per test, so the SDK is initialised before every test. This block
     * runs after pkg and module and before manager and view, which are declared further down.
     */
    init {
        assertEquals(true, ok("initLib", "appKey"))
    }

    @Test
    fun setupAndToken() {
        // isLogin turns true once an access token is set. The token then reads back with an expiry
        // later than now and a non-empty terminal id.
        assertEquals(false, ok("isLogin"))
        assertEquals(true, ok("setAccessToken", "at.123"))
        assertEquals(true, ok("isLogin"))
        val token = map("getEZAccessToken")
        assertEquals("at.123", token["accessToken"])
        assertTrue(token["expire"] as Double > System.currentTimeMillis())
        assertTrue((ok("getTerminalId") as String).isNotEmpty())
    }

    @Test
    fun bindRenameAndUnbindADeviceThenItsSerialIsUnknown() {
        // Binding, probing, renaming and removing all use one serial. Once the device is removed,
        // getDeviceInfo rejects with the SDK's BaseException carrying code 120002.
        assertEquals(true, ok("addDevice", js("deviceSerial", "E77", "verifyCode", "V1")))
        assertEquals("E77", map("probeDeviceInfo", js("deviceSerial", "E77", "deviceType", "CS-IPC"))["subSerial"])
        assertEquals(true, ok("setDeviceName", js("deviceSerial", "E77", "deviceName", "后门")))
        assertEquals("后门", map("getDeviceInfo", "E77")["deviceName"])
        assertEquals(true, ok("deleteDevice", "E77"))
        val (how, e) = call("getDeviceInfo", "E77")
        assertEquals("reject", how)
        assertEquals(120002, (e as BaseException).errorCode)
    }

    @Test
    fun deviceInfoAndSettings() {
        // Enum-valued fields must carry the exact constant name: EZDefence_IPC_OPEN is accepted,
        // while OPEN is rejected.
        assertEquals(true, ok("setDefence", js("deviceSerial", "E10000001", "defence", "EZDefence_IPC_OPEN")))
        assertEquals(true, ok("setDeviceEncryptStatus", js("deviceSerial", "E10000001", "validateCode", "ABCDEF", "encrypt", true)))
        assertEquals(true, ok("setVideoLevel", js("deviceSerial", "E10000001", "cameraNo", 1, "videoLevel", 2)))
        assertEquals("reject", call("setDefence", js("deviceSerial", "E10000001", "defence", "OPEN")).first)
        val info = map("getDeviceInfo", "E10000001")
        // The settings just made read back as flags of 1.0, and cameraNum and addTime also arrive
        // as Double.
        assertEquals(listOf(1.0, 1.0, 1.0, 1704067200000.0), listOf("defence", "isEncrypt", "cameraNum", "addTime").map { info[it] })
    }

    @Test
    fun firmwareUpgrade() {
        val v = map("getDeviceVersion", "E10000001")
        // isNeedUpgrade arrives as 1.0 and newestVersion as the version string. After
        // upgradeDevice, the status map must contain a status key.
        assertEquals(listOf(1.0, "V5.3.2 build 230601"), listOf(v["isNeedUpgrade"], v["newestVersion"]))
        assertEquals(true, ok("upgradeDevice", "E10000001"))
        assertTrue(map("getDeviceUpgradeStatus", "E10000001").containsKey("status"))
    }

    @Test
    fun storageFormat() {
        // The device reports exactly one storage entry, and formatting partition 0 resolves true.
        assertEquals("SD卡", (list("getStorageStatus", "E10000001").single() as Map<*, *>)["name"])
        assertEquals(true, ok("formatStorage", js("deviceSerial", "E10000001", "partitionIndex", 0)))
    }

    @Test
    fun cameraControl() {
        val cam = arrayOf("deviceSerial", "E10000001", "cameraNo", 1)
        assertEquals(true, ok("controlPTZ", js(*cam, "command", "EZPTZCommandLeft", "action", "EZPTZActionSTART", "speed", 1)))
        assertEquals(true, ok("controlVideoFlip", js(*cam, "command", "EZPTZDisplayCommandFlip")))
        // Short command names such as Left or Flip are rejected; only the full enum constant names
        // are accepted.
        assertEquals("reject", call("controlPTZ", js(*cam, "command", "Left", "action", "EZPTZActionSTART", "speed", 1)).first)
        assertEquals("reject", call("controlVideoFlip", js(*cam, "command", "Flip")).first)
        assertTrue(ok("captureCamera", js(*cam)) is String)
    }

    @Test
    fun recordingSearchReturnsTheRecordingsInTheWindow() {
        // at(h) is hour h on one fixed day in local time. clear() zeroes every other field, so no
        // seconds or milliseconds from the current time leak in.
        fun at(h: Int) = Calendar.getInstance().apply { clear(); set(2024, 5, 1, h, 0) }.timeInMillis.toDouble()
        val files = list("searchRecordFileFromDevice",
            js("deviceSerial", "E10000002", "cameraNo", 1, "startTime", at(8), "endTime", at(14)))
        // The window from hour 8 to hour 14 holds one recording: a start at hour 9 and a stop 20 ×
        // 60000 ms, that is 20 minutes, later.
        assertEquals(listOf(mapOf("start" to at(9), "stop" to at(9) + 20 * 60000)), files)
    }

    /**
     * Declared after init, so the SDK is already initialised when the manager and its view are
     * made.
     */
    private val manager = pkg.createViewManagers(ctx).single() as EZPlayerManager
    private val view = manager.createViewInstance(ThemedReactContext(ctx, app))

    private fun command(name: String, vararg args: Any) {
        // commandsMap maps a command name to the id receiveCommand expects. Idling the main looper
        // lets posted player work and its events run before the test looks.
        manager.receiveCommand(view, manager.commandsMap!![name]!!, JavaOnlyArray.of(*args))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each recorded JS call is read as an event name in args[0] and its payload map in args[1].
     */
    private fun events() = ShadowReactContext.JS_CALLS.map { it.args[0] to (it.args[1] as ReadableMap).toHashMap() }

    private fun play(serial: String) {
        manager.setDeviceSerial(view, serial) // the @ReactProp setters (the JVM, unlike Android, won't reflect into this package-private manager)
        manager.setCameraNo(view, 1)
        // Clears events from earlier steps so only the events from start are checked.
        ShadowReactContext.JS_CALLS.clear()
        command("start")
    }

    @Test
    fun playerPropsAndStartPlayThenGetTimeSendsItsEvent() {
        play("E10000001")
        // Starting a playable device yields message code 102 and then the stream size of 1280 by
        // 720.
        assertEquals(listOf("onReceivedMessage" to mapOf("code" to 102.0),
            "onReceivedDisplay" to mapOf("width" to 1280.0, "height" to 720.0)), events())
        ShadowReactContext.JS_CALLS.clear()
        command("getTime")
        val (name, time) = events().single()
        assertEquals("onGetTime", name)
        // The time sent must lie within the 5 seconds before now.
        assertTrue(System.currentTimeMillis() - (time["time"] as Double) in 0.0..5000.0)
    }

    @Test
    fun encryptedDeviceFailsUntilTheVerifyCodeThenResumePlays() {
        play("E10000002")
        // The encrypted device first fails with code 400035 and then sends message 103. After the
        // verify code is set, resume brings message 102.
        assertEquals("onPlayFailed" to 400035.0, events()[0].let { it.first to it.second["code"] })
        assertEquals("onReceivedMessage" to mapOf("code" to 103.0), events()[1])
        ShadowReactContext.JS_CALLS.clear()
        command("setPlayVerifyCode", "QWERTY")
        command("resume")
        assertEquals("onReceivedMessage" to mapOf("code" to 102.0), events()[0])
    }

    @Test
    fun pauseThenResumePlaysAgainAndReleaseOrALostSurfaceEndsThePlayer() {
        play("E10000001")
        command("pause")
        ShadowReactContext.JS_CALLS.clear()
        command("resume")
        assertEquals("onReceivedMessage" to mapOf("code" to 102.0), events()[0])
        // Both endings, a destroyed surface and release, are each tried after a fresh play;
        // afterwards getStreamFlow sends no event.
        for (end in listOf({ view.surfaceDestroyed(view.holder) }, { command("release") })) {
            play("E10000001")
            end()
            ShadowReactContext.JS_CALLS.clear()
            command("getStreamFlow") // no player is left to answer
            assertEquals(emptyList<Any>(), events())
        }
    }
}
