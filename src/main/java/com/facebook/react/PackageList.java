/*
 * Supplies the React Native packages the app's ReactNativeHost registers: the core
 * MainReactPackage first, then CodePush. The host reference leads to the Application. The CodePush
 * deployment key is read from its string resources, and the application context is taken from it.
 */
package com.facebook.react;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

import cn.dravanix.merchant.R;

// react-native-code-push
import com.microsoft.codepush.react.CodePush;

// The list React Native's autolinking generates for this app's npm packages.
public class PackageList {
  private ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  private Resources getResources() {
    return this.getApplication().getResources();
  }

  private Application getApplication() {
    return this.reactNativeHost.getApplication();
  }

  private Context getApplicationContext() {
    return this.getApplication().getApplicationContext();
  }

  public ArrayList<ReactPackage> getPackages() {
    // Arrays.asList alone gives a fixed-size list. Copying it into an ArrayList lets the caller
    // add the app's own packages after these two, which AppStartTest expects in this order.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(null),
      new CodePush(getResources().getString(R.string.CodePushDeploymentKey), getApplicationContext(), false)
    ));
  }
}
