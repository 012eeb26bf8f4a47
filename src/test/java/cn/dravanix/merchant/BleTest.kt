/*
 * Drives the Ble module's permission methods and the storage-permission helper, answering
 * Android's permission request by hand. Robolectric records the request an activity starts. answer
 * grants the permissions in the shadow package manager when asked, then delivers the result intent
 * the system would send back. Promise values and callback results are appended to results, so each
 * test checks the whole sequence at the end.
 */
package cn.dravanix.merchant

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import cn.dravanix.merchant.tplink.player.requestStoragePermission
import com.blankj.utilcode.util.UtilsTransActivity
import com.facebook.react.bridge.PromiseImpl
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BleTest {
    /**
     * startApp runs first because property initialisers run in order, so the Ble module is built
     * only after the providers are installed.
     */
    private val app = startApp()
    private val results = mutableListOf<Any?>()
    private val ble = jsModule<Ble>("Ble")

    /**
     * Resolved values are kept as given, and any rejection is recorded as "rejected", so a failure
     * shows up as a wrong list.
     */
    private fun promise() = PromiseImpl({ results += it[0] }, { results += "rejected" })

    /** Answers the activity's pending system permission request, every permission alike. */
    private fun answer(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(NAMES)!!
        if (granted) shadowOf(app).grantPermissions(*names)
        // The result carries the names and one grant code per name, under the extras the platform
        // reads for permission results, so the callback sees the same answer for every permission.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(NAMES, names).putExtra(
            "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (granted) PERMISSION_GRANTED else PERMISSION_DENIED }))
    }

    @Test
    fun checkSelfPermissionResolves1WhenGrantedElse0() {
        ble.checkSelfPermission(CAMERA, promise())
        shadowOf(app).grantPermissions(CAMERA)
        ble.checkSelfPermission(CAMERA, promise())
        // Before the grant the check resolves 0; after it, 1.
        assertEquals(listOf(0, 1), results)
    }

    @Test
    fun requestPermissionResolvesAfterTheRequestIsDeniedOrGranted() {
        for (granted in listOf(false, true)) {
            ble.requestPermission(CAMERA, promise())
            // requestPermission starts utilcodex's UtilsTransActivity from the application instead
            // of asking directly. The test builds that activity from the started intent and
            // answers on it.
            val started = shadowOf(app).nextStartedActivity
            assertNotNull(app.packageManager.resolveActivity(started, 0))   // declared in the manifest, as a device needs
            answer(Robolectric.buildActivity(UtilsTransActivity::class.java, started).setup().get(), granted)
        }
        assertEquals(listOf(0, 1), results)
    }

    @Test
    fun requestStoragePermissionCallsBackAsTheRequestIsDeniedOrGranted() {
        val activity = Robolectric.buildActivity(CommonBaseActivity::class.java).setup().get()
        for (granted in listOf(false, true)) {
            activity.requestStoragePermission { results += it }
            answer(activity, granted)
        }
        // The first answer denies and the second grants, so the callback gets false and then true.
        assertEquals(listOf(false, true), results)
    }

    private companion object {
        const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    }
}
