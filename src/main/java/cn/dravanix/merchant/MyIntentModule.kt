/*
 * Exposes a native module to JavaScript, under the name getName returns, that opens native video
 * screens and runs app-level checks. Most methods take strings and numbers from JS and return
 * early on an empty serial, token or store id. They then start a preview, playback or
 * mixed-playback screen from currentActivity, which does nothing when no activity is attached. Any
 * exception becomes a JSApplicationIllegalArgumentException for JS. startAppUpdateCheck queries
 * Repository on an IO coroutine and answers through a Promise, starting a download when an update
 * URL comes back.
 */
package cn.dravanix.merchant

import android.content.Intent
import cn.dravanix.merchant.ezviz.startLiveActivity
import cn.dravanix.merchant.ezviz.vod.startVodActivity
import cn.dravanix.merchant.ezviz.vod.startVodMixActivity
import cn.dravanix.merchant.service.Repository
import cn.dravanix.merchant.service.entity.CheckInfo
import cn.dravanix.merchant.tplink.player.PlaybackActivity
import cn.dravanix.merchant.tplink.player.startPreviewActivity
import com.azhon.appupdate.manager.DownloadManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tencent.bugly.crashreport.CrashReport
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyIntentModule(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {

  @ReactMethod
  fun startActivityFromJS(name: String, params: String) {
    try {
      // name must be a fully qualified class name; an unknown name throws, and the catch below
      // passes its message to JS.
      val c = Class.forName(name);
      val intent = Intent(currentActivity, c)
      // params is handed over as one raw string under the key "params"; the target activity has to
      // parse it itself.
      intent.putExtra("params", params)
      currentActivity?.startActivity(intent)
    } catch (e: Exception) {
      throw JSApplicationIllegalArgumentException("不能打开Activity : " + e.message)
    }
  }

  /**
   * deviceSerial:设备序列号
   * deviceName:设备名称
   * channelId:通道号
   */
  @ReactMethod
  fun startTpLive(deviceSerial: String, deviceName: String, channelId: Int) {
    try {
      if (deviceSerial.isEmpty()) return
      // The serial is stored in qrCode, and deviceStatus is fixed at 1 before the bean goes to the
      // preview screen.
      val deviceBean = SMBCloudSDKDeviceBean()
      deviceBean.deviceStatus = 1
      deviceBean.deviceName = deviceName
      deviceBean.qrCode = deviceSerial
      deviceBean.channelId = channelId

      currentActivity?.let { startPreviewActivity(it,deviceBean) }

    } catch (e: Exception) {
      throw JSApplicationIllegalArgumentException("不能打开Activity : " + e.message)
    }
  }

  /**
   * deviceSerial:设备序列号
   * deviceName:设备名称
   * channelId:通道号
   */
  @ReactMethod
  fun startTpBackLive(deviceSerial: String, deviceName: String, channelId: Int) {
    try {
      if (deviceSerial.isEmpty()) return
      val deviceBean = SMBCloudSDKDeviceBean()
      deviceBean.deviceStatus = 1
      deviceBean.deviceName = deviceName
      deviceBean.qrCode = deviceSerial
      deviceBean.channelId = channelId

      // Same bean setup as startTpLive, but opens PlaybackActivity with 0 as the third argument.
      currentActivity?.let { PlaybackActivity.startPlaybackActivity(it,deviceBean,0) }
    } catch (e: Exception) {
      throw JSApplicationIllegalArgumentException("不能打开Activity : " + e.message)
    }
  }

  /**
   * deviceSerial:设备序列号
   * cameraNo:镜头号
   */
  @ReactMethod
  fun startEzvizLive(deviceSerial: String, cameraNo: Int, deviceName: String) {
    try {
      if (deviceSerial.isEmpty()) return
      currentActivity?.let { startLiveActivity(it, deviceSerial, cameraNo, deviceName) }
    } catch (e: Exception) {
      throw JSApplicationIllegalArgumentException("不能打开Activity : " + e.message)
    }
  }

  /**
   * deviceSerial:设备序列号
   * cameraNo:镜头号
   */
  @ReactMethod
  fun startEzvizVod(deviceSerial: String, cameraNo: Int, deviceName: String) {
    try {
      if (deviceSerial.isEmpty()) return
      currentActivity?.let { startVodActivity(it, deviceSerial, cameraNo, deviceName) }
    } catch (e: Exception) {
      throw JSApplicationIllegalArgumentException("不能打开Activity : " + e.message)
    }
  }

  /**
   * Both token and storeId must be non-empty; storeName and title pass through unchecked.
   */
  @ReactMethod
  fun startEzvizVodMix(
    token: String,
    storeId:String,
    storeName: String,
    title: String
  ) {
    try {
      if (token.isEmpty()) return
      if (storeId.isEmpty()) return
      currentActivity?.let { startVodMixActivity(it, token, storeId, storeName, title) }
    } catch (e: Exception) {
      throw JSApplicationIllegalArgumentException("不能打开Activity : " + e.message)
    }
  }

  /**
   * Same checks and launcher as startEzvizVodMix, with time passed as an extra last argument.
   */
  @ReactMethod
  fun startEzvizVodMixByOrder(
    token: String,
    storeId:String,
    storeName: String,
    title: String,
    time: String
  ) {
    try {
      if (token.isEmpty()) return
      if (storeId.isEmpty()) return
      currentActivity?.let { startVodMixActivity(it, token, storeId, storeName, title, time) }
    } catch (e: Exception) {
      throw JSApplicationIllegalArgumentException("不能打开Activity : " + e.message)
    }
  }

  /**
   * RN 启动后，调用更新检测
   */
  @ReactMethod
  fun startAppUpdateCheck(human: Boolean, promise: Promise) {
    // A fresh IO scope on each call, so the request and its collection run off the JS thread and
    // the promise is resolved from there.
    val ioScope = CoroutineScope(Dispatchers.IO) // root coroutine scope
    ioScope.launch {
      Repository.getInstance()
        .upgradeCheck(CheckInfo(uniqueDeviceId = DeviceUtils.getUniqueDeviceId(),
          packageName = AppUtils.getAppPackageName(), versionCode = AppUtils.getAppVersionCode().toLong(),human= human))
        .collect { result ->
          LogUtils.d("[upgradeCheck：$result]")
          // A non-empty url resolves the promise before any download check. The download starts
          // only if currentActivity and all six of apkName, url, versionCode, versionName, md5 and
          // size are non-null. For example, a reply that has a url but a null md5 still tells JS
          // there is a new version, but downloads nothing.
          if (result.isSuccess) result.getOrNull()?.let { apkInfo ->
            if (!apkInfo.url.isNullOrEmpty()) {
              promise.resolve("有新版本升级")
              if (currentActivity != null && apkInfo.apkName != null && apkInfo.url != null && apkInfo.versionCode != null &&
                apkInfo.versionName != null && apkInfo.md5 != null && apkInfo.size != null) {
                DownloadManager.Builder(currentActivity!!)
                  .apkUrl(apkInfo.url!!)
                  .apkName(apkInfo.apkName + "_" + apkInfo.versionName + ".apk")
                  .smallIcon(R.mipmap.ic_launcher)
                  .apkVersionCode(apkInfo.versionCode!!.toInt())
                  .apkVersionName(apkInfo.versionName!!)
                  .apkMD5(apkInfo.md5!!)
                  .apkSize(apkInfo.size!!)
                  .apkDescription(apkInfo.upgradeMsg ?: "优化用户体验")
                  .forcedUpgrade(apkInfo.forceUpgrade ?: false)
                  .enableLog(true)
                  .build()
                  ?.download()
              }
            } else promise.resolve("已经是最新版本了")
          }
          // A failure resolves rather than rejects, so JS receives the error message as an
          // ordinary value.
          result.exceptionOrNull()?.let { error ->
            LogUtils.d("[upgradeCheck：onFailure $error]")
            promise.resolve(error.message)
          }
        }
    }
  }

  @ReactMethod
  fun isPrivacyReady(ready: Boolean, promise: Promise) {
    // Crash reporting starts only when JS calls this with ready, not in onCreate.
    if (ready) CrashReport.initCrashReport(getCurrentActivity(), "YOUR_BUGLY_APP_ID", false);
    // Resolves with the flag JS passed, whether or not crash reporting was started.
    promise.resolve(ready)
  }


  /**
   * JS looks this module up by this exact string, so changing it breaks every JS caller.
   */
  override fun getName(): String {
    return "IntentMoudle"
  }
}
