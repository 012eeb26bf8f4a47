/*
 * Test helpers that bring the Robolectric app to the state a real launch reaches and fetch native
 * modules the way the JS bridge would. getPackages is not public, so jsModule reads the package
 * list from the app's own ReactNativeHost through reflection. It then builds the named module in
 * the given context.
 */
package cn.dravanix.merchant

import android.app.Activity
import cn.dravanix.merchant.host.RnHost
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.RuntimeEnvironment

/** The app as its process starts on a phone: the manifest's providers are installed (utilcodex starts from its own). */
fun startApp(): MainApplication = (RuntimeEnvironment.getApplication() as MainApplication).also { RnHost.startProviders(it) }

/** A React context as the bridge makes one, resumed on [activity] (JS's current activity) when one is given. */
fun reactContext(activity: Activity? = null) =
    ReactApplicationContext(RuntimeEnvironment.getApplication()).apply { activity?.let { onHostResume(it) } }

/** The native module JS calls [name], made in [ctx] from the packages the app's React host hands out. */
@Suppress("UNCHECKED_CAST")
fun <T> jsModule(name: String, ctx: ReactApplicationContext = reactContext()): T {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        .invoke(app.reactNativeHost) as List<ReactPackage>
    // A BaseReactPackage builds a module by name and gives null for names it does not have. Other
    // packages build all their modules, and the first one with a matching name is taken. If no
    // package yields the module, firstNotNullOf throws NoSuchElementException.
    return packages.firstNotNullOf { p ->
        if (p is BaseReactPackage) p.getModule(name, ctx) else p.createNativeModules(ctx).firstOrNull { it.name == name }
    } as T
}
