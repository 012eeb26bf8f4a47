/*
 * Sets up the React Native host for the app and starts the camera SDKs when the process starts.
 * The host builds its package list from the autolinked packages plus three added by hand. It loads
 * its JS bundle from the path CodePush returns and runs Hermes on the old architecture, without
 * developer support. reactHost is built from that same reactNativeHost. onCreate initialises
 * SoLoader first, then sets up EZOpenSDK and SMBCloudSDKContext, with logging switched off for
 * both.
 */
package cn.dravanix.merchant

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import com.microsoft.codepush.react.CodePush
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKLog
import com.videogo.openapi.EZOpenSDK
import cn.dravanix.merchant.ezviz.EzvizPackage
import cn.dravanix.merchant.tplink.TpPackage

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
          // PackageList gives the autolinked packages; the three added below each receive this
          // MainApplication instance, not the host.
          val packages = PackageList(this).packages
          // Packages that cannot be autolinked yet can be added manually here, for example:
          packages.add(BlePackage(this@MainApplication))
          packages.add(EzvizPackage(this@MainApplication))
          packages.add(TpPackage(this@MainApplication))
          return packages
        }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false
        // The string CodePush returns is used as the bundle path; a null result leaves bundle
        // loading to the default host.
        override fun getJSBundleFile(): String? = CodePush.getJSBundleFile()
        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  /**
   * Built on every access from the same reactNativeHost, so both hosts share one package list and
   * bundle setting.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader is initialised before any SDK setup call below.
    SoLoader.init(this, false)

    EZOpenSDK.showSDKLog(false);
    EZOpenSDK.enableP2P(false);
    EZOpenSDK.initLib(this, "YOUR_EZVIZ_APP_KEY");

    //初始化SDK
    SMBCloudSDKContext.init(applicationContext);
    //日志打印开关
    SMBCloudSDKLog.setEnableLog(false);
  }
}
