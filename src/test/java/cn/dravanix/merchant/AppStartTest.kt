/*
 * Checks, under Robolectric, what the app sets up at start and how its bridge modules behave when
 * JavaScript calls them. The tests read the ReactNativeHost's non-public getters through
 * reflection. They check which bundle file is chosen with and without an installed CodePush
 * update. They check that an update check completes in a process where utilcodex has no
 * application yet. They also exercise the event emitter and activity-launching modules, watching
 * bridge traffic through the calls ShadowReactContext records.
 */
package cn.dravanix.merchant

import android.app.Activity
import cn.dravanix.merchant.ezviz.EzvizPackage
import cn.dravanix.merchant.ezviz.LiveActivity
import cn.dravanix.merchant.host.BridgeShadows.ShadowReactContext
import cn.dravanix.merchant.host.BridgeShadows.ShadowSoLoader
import cn.dravanix.merchant.service.updateCheck
import cn.dravanix.merchant.tplink.TpPackage
import com.blankj.utilcode.util.Utils
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.shell.MainReactPackage
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.microsoft.codepush.react.CodePush
import com.videogo.openapi.EZOpenSDK
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Invokes a non-public, no-argument getter of the app's ReactNativeHost by name and returns
     * its result.
     */
    private fun host(method: String): Any? =
        ReactNativeHost::class.java.getDeclaredMethod(method).apply { isAccessible = true }.invoke(app.reactNativeHost)

    @Test
    fun startInitsTheSdksAndTheHostHandsOutAutolinkedAndOwnPackages() {
        // Starting the application must already have handed it to the native library loader and
        // the SDKs before any test body runs.
        assertSame(app, ShadowSoLoader.initContext)
        assertSame(app, SMBCloudSDKContext.getContext())
        assertNotNull(EZOpenSDK.getInstance())
        @Suppress("UNCHECKED_CAST")
        val packages = (host("getPackages") as List<ReactPackage>).map { it.javaClass }
        // The autolinked packages come first, then the app's own, in exactly this order.
        assertEquals(listOf(MainReactPackage::class.java, CodePush::class.java, BlePackage::class.java,
            EzvizPackage::class.java, TpPackage::class.java), packages)
        assertEquals("index", host("getJSMainModuleName"))
        // With no CodePush update on disk, CodePush's answer and the host's both point to the
        // bundle packed in the APK's assets.
        assertEquals(CodePush.getJSBundleFile(), host("getJSBundleFile"))
        assertEquals("assets://index.android.bundle", host("getJSBundleFile"))
    }

    @Test
    fun aCodePushUpdateInstalledForThisVersionIsTheBundleLoaded() {
        // Lays out an installed update the way CodePush keeps it in files: a folder per package
        // hash, codepush.json naming the current package, and app.json recording the app version
        // and APK build time the update belongs to.
        val update = File(app.filesDir, "CodePush/h1").apply { mkdirs() }
        File(update.parentFile, "codepush.json").writeText("""{"currentPackage":"h1"}""")
        // The resource value may carry surrounding quotes; trim removes them so the build times
        // compare equal.
        val built = app.getString(R.string.CODE_PUSH_APK_BUILD_TIME).trim('"')
        File(update, "app.json").writeText("""{"appVersion":"1.0.0","binaryModifiedTime":"$built"}""")
        // Asking for the packages constructs CodePush in this app before its bundle path is read.
        host("getPackages")
        assertEquals(File(update, "index.android.bundle").path, host("getJSBundleFile"))
    }

    @Test
    fun anUpdateCheckAsJsFirstCallInANewProcessSettles() {
        // Clearing utilcodex's stored application imitates a fresh process in which JS calls
        // before anything else has set it. The test passes if updateCheck completes without
        // throwing.
        setStaticField(Utils::class.java, "sApp", null)
        startApp()
        updateCheck(jsModule("IntentMoudle"))
    }

    @Test
    fun videoEmitterSendEventReachesTheJsEmitter() {
        // Clears calls recorded by earlier tests so that single() sees only this one.
        ShadowReactContext.JS_CALLS.clear()
        val emitter = jsModule<VideoEmitterModule>("VideoEmitter")
        val params = JavaOnlyMap.of("time", "10:00")
        emitter.sendEvent("peifuEvent", params)
        val call = ShadowReactContext.JS_CALLS.single()
        assertEquals(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java, call.module)
        // The emitter forwards to RCTDeviceEventEmitter.emit with the event name and the same
        // params object.
        assertEquals(listOf("emit", "peifuEvent", params), listOf(call.method) + call.args)
    }

    @Test
    fun startActivityFromJsStartsTheNamedActivityWithParamsAndRejectsUnknownNames() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The context is resumed on the activity, so the module has a current activity to start
        // from.
        val intents = jsModule<MyIntentModule>("IntentMoudle", reactContext(activity))
        intents.startActivityFromJS(LiveActivity::class.java.name, "{\"a\":1}")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, started.component!!.className)
        assertEquals("{\"a\":1}", started.getStringExtra("params"))
        // A class name that does not resolve is rejected back to JS instead of starting anything.
        assertThrows(JSApplicationIllegalArgumentException::class.java) {
            intents.startActivityFromJS("cn.dravanix.merchant.NoSuchActivity", "")
        }
    }
}
