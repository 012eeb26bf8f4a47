package cn.dravanix.merchant.tplink
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
@RunWith(RobolectricTestRunner::class)
class TpmScratchTest {
    @Test fun t() {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        println("decor vis=" + a.window.decorView.windowVisibility + " attached=" + a.window.decorView.isAttachedToWindow)
        val v = object : FrameLayout(a) { override fun onWindowVisibilityChanged(visibility: Int) { println("OWVC $visibility"); super.onWindowVisibilityChanged(visibility) } }
        a.setContentView(v)
        shadowOf(Looper.getMainLooper()).idle()
        println("v vis=" + v.windowVisibility + " attached=" + v.isAttachedToWindow)
        val b = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        val w = object : FrameLayout(b) { override fun onWindowVisibilityChanged(visibility: Int) { println("OWVC2 $visibility"); super.onWindowVisibilityChanged(visibility) } }
        b.setContentView(w)
        Robolectric.buildActivity(AppCompatActivity::class.java) 
        shadowOf(Looper.getMainLooper()).idle()
    }
}
