/*
 * Registers the Ezviz bridge module and an EZPlayerManager view manager with React Native, handing
 * the module the Application given at construction so that initLib can use it.
 */
package cn.dravanix.merchant.ezviz;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class EzvizPackage implements ReactPackage {
    private Application application;
    public EzvizPackage(Application application) {
        this.application = application;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        List<NativeModule> modules = new ArrayList<>();

        // A new module is built for each React context, and all of them share the same
        // Application.
        modules.add(new EzvizModule(reactContext, application));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {

        List<ViewManager> viewManagers = new ArrayList<>();

        viewManagers.add(new EZPlayerManager());

        return viewManagers;
    }
}
