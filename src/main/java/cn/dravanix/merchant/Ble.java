/*
 * Gives JavaScript a native module named Ble with two promise-based permission calls.
 * checkSelfPermission asks the platform whether the app holds a named permission.
 * requestPermission asks the user for it through PermissionUtils. Both answer with 1 or 0 rather
 * than a boolean.
 */
package cn.dravanix.merchant;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class Ble extends ReactContextBaseJavaModule {

     Ble(ReactApplicationContext context) {
        super(context);
    }


    //必须重载的方法
    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks every caller.
        return "Ble";
    }

    @ReactMethod
    public void checkSelfPermission(String permission,Promise promise) {
        LogUtils.d("checkSelfPermission",permission);
        // A missing permission resolves with 0 rather than rejecting, so callers must test the
        // number.
        if(ContextCompat.checkSelfPermission(getReactApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED){
            promise.resolve(1);
        }else {
            promise.resolve(0);
        }


    }
    @ReactMethod
    public void requestPermission(String permission,Promise promise) {
        LogUtils.d("requestPermission",permission);

        // The callback captures the promise, and whichever of onGranted or onDenied runs settles
        // it once.
        PermissionUtils.SimpleCallback callback = new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                promise.resolve(1);
            }

            @Override
            public void onDenied() {

                promise.resolve(0);
            }
        };

        PermissionUtils.permission(permission)
                .callback(callback)
                .request();
    }


}
