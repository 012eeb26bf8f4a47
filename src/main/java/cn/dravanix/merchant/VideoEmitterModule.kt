/*
 * Lets JavaScript send an event through native code back to JS listeners. sendEvent passes the
 * given name and map to RCTDeviceEventEmitter, which delivers them to every subscriber registered
 * for that event name.
 */
package cn.dravanix.merchant

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class VideoEmitterModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext)  {

  override fun getName(): String {
    return "VideoEmitter"
  }

  //向 JS 发送事件
  @ReactMethod
  fun sendEvent(eventName: String, params: WritableMap) {
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }
}
