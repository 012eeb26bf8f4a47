/*
 * Exposes a React Native module named Tplink that sets up the SMBCloudSDK singleton and passes it
 * values from JavaScript. The constructor initializes the SDK and turns its logging off, so both
 * happen before any bridge method can run.
 */
package cn.dravanix.merchant.tplink;

import android.app.Application;

import com.blankj.utilcode.util.CacheDoubleStaticUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.jaltatia.smbdeveplatsdk.SMBCloudSDKContext;
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKLog;

class TpModule extends ReactContextBaseJavaModule {

  private Application application;

  TpModule (ReactApplicationContext reactContext, Application application) {
    super(reactContext);
    // 初始化 SDK
    SMBCloudSDKContext.INSTANCE.init(application.getApplicationContext());
    SMBCloudSDKLog.setEnableLog(false);
    this.application = application;
  }

  @Override
  public String getName () {
    return "Tplink";
  }

  @ReactMethod
  public void setAkSk (String ak, String sk, Promise promise) {
    // The promise resolves true as soon as the keys are handed to the SDK singleton.
    SMBCloudSDKContext.INSTANCE.setAkSk(ak, sk);
    promise.resolve(true);
  }

  @ReactMethod
  public void setBaseUrl (String baseUrl, Promise promise) {
    // Stored in the utilcode memory-and-disk cache under the key baseUrl rather than passed to the
    // SDK, and the promise resolves true without any check.
    CacheDoubleStaticUtils.put("baseUrl", baseUrl);
    promise.resolve(true);
  }
}
