/*
 * Registers three native modules with React Native: Ble, MyIntentModule and VideoEmitterModule.
 * Each one is built on the React context passed to createNativeModules. The package supplies no
 * view managers.
 */
package cn.dravanix.merchant;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlePackage implements ReactPackage {
    private Application application;
    public BlePackage(Application application) {
        this.application = application;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new list and new module instances.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new Ble(reactContext));
        modules.add(new MyIntentModule(reactContext));
        modules.add(new VideoEmitterModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No custom native views are offered, so this list is always empty.
        return Collections.emptyList();
    }
}
