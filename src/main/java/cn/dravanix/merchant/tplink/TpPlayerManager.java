/*
 * Registers TpPlayerView with React Native under the name TpPlayerView and forwards the
 * deviceSerial prop from JavaScript to the view.
 */
package cn.dravanix.merchant.tplink;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

class TpPlayerManager extends SimpleViewManager<TpPlayerView> {
  @Override
  protected TpPlayerView createViewInstance (ThemedReactContext reactContext) {
    // Each view on the JavaScript side gets its own TpPlayerView instance.
    return new TpPlayerView(reactContext);
  }

  @Override
  public String getName () {
    return "TpPlayerView";
  }

  @ReactProp(name = "deviceSerial")
  public void setDeviceSerial (TpPlayerView view, String deviceSerial) {
    view.setDeviceSerial(deviceSerial);
  }
}
