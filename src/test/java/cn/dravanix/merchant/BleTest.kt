package cn.dravanix.merchant

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import cn.dravanix.merchant.tplink.player.requestStoragePermission
import com.blankj.utilcode.util.UtilsTransActivity
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.jaltatia.smbcloudbizcommon.base.CommonBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<Any?>()
    private val ble = BlePackage(app).createNativeModules(ReactApplicationContext(app)).first { it.name == "Ble" } as Ble

    private fun promise() = PromiseImpl({ results += it[0] }, { results += "rejected" })

    /** Answers the permission request the activity made last, every permission alike. */
    init { org.robolectric.shadows.ShadowLog.stream = System.out }
    private fun answer(activity: Activity, granted: Boolean) = shadowOf(activity).lastRequestedPermission.let {
        println("DBG request ${it?.requestCode} ${it?.requestedPermissions?.toList()} finishing=${activity.isFinishing}")
        if (granted) shadowOf(app).grantPermissions(*it.requestedPermissions)
        activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions,
            IntArray(it.requestedPermissions.size) { _ -> if (granted) PERMISSION_GRANTED else PERMISSION_DENIED })
    }

    @Test
    fun checkSelfPermissionResolves1WhenGrantedElse0() {
        ble.checkSelfPermission(CAMERA, promise())
        shadowOf(app).grantPermissions(CAMERA)
        ble.checkSelfPermission(CAMERA, promise())
        assertEquals(listOf(0, 1), results)
    }

    @Test
    fun requestPermissionResolvesAfterTheRequestIsDeniedOrGranted() {
        shadowOf(app).checkActivities(true)
        for (granted in listOf(false, true)) {
            ble.requestPermission(CAMERA, promise())
            shadowOf(app).peekNextStartedActivity().let { println("DBG intent $it ${it.extras} ${it.getSerializableExtra("extra_delegate")} ${it.getIntExtra("TYPE", -5)}") }
            val screen = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            answer(screen.get(), granted)
            screen.destroy()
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
        assertEquals(listOf(false, true), results)
    }
}
