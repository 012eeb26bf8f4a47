/*
 * Registers this package's native parts with React Native: one TpModule built with the stored
 * Application, and one TpPlayerManager view manager.
 */
package cn.dravanix.merchant.tplink;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class TpPackage implements ReactPackage {

  private Application application;

  /**
   * The Application is kept only so it can be passed to each TpModule.
   */
  public TpPackage (Application application) {
    this.application = application;
  }

  @Override
  public List<NativeModule> createNativeModules (ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    // A new TpModule is built on every call, and its constructor runs the SDK init again each
    // time.
    modules.add(new TpModule(reactContext, application));

    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers (ReactApplicationContext reactContext) {
    List<ViewManager> viewManagers = new ArrayList<>();

    viewManagers.add(new TpPlayerManager());

    return viewManagers;
  }
}
