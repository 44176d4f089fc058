/*
 * Sets up the application process for a React Native app. It keeps a weak reference to itself for
 * static lookup, loads native libraries and registers push activity tracking in onCreate, and
 * supplies a host that runs the JavaScript entry module "index". That host uses the autolinked
 * packages plus this app's own native module package. Developer support is turned on only when the
 * build type is in the listed set, so with BUILD_TYPE "release" it is off.
 */
package com.evvofen;

import android.app.Application;
import android.content.Context;

import cn.jiguang.plugins.push.JPushModule;

import com.evvofen.modules.NativeModulesPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MainApplication extends Application implements ReactApplication {


  /** static instance variable */
  private static WeakReference<Context> INSTANCE;

  /**
   * return shared instance context
   * 
   * @return Context
   */
  public static Context sharedInstance() {
    // Returns null both before onCreate has run and after the application object has been
    // collected, because a missing reference is replaced by an empty one.
    return Optional.ofNullable(INSTANCE).orElse(new WeakReference<>(null)).get();
  }

  private final static Set<String> buildTypes = new HashSet<>();

  static {
    buildTypes.add("debug");
    buildTypes.add("beta");
    buildTypes.add("staging");
  }

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return buildTypes.contains(BuildConfig.BUILD_TYPE);
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();

          // Appended after the autolinked packages, so the app's own modules are registered
          // alongside them by the host.
          packages.add(new NativeModulesPackage());

          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first in onCreate, so sharedInstance returns this context for anything called afterward.
    INSTANCE = new WeakReference<>(this);

    SoLoader.init(this, false);
    JPushModule.registerActivityLifecycle(this);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }
}
