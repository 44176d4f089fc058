// Stand-in for React Native (not served by any registry here): brings up the React instance once
// per application, with every package's native modules registered under their names.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactInstanceManager {
    private final ReactNativeHost mHost;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(ReactNativeHost host) {
        mHost = host;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** The first activity brings the instance up; each later one becomes the current activity. */
    public void onHostResume(Activity activity) {
        if (mCurrentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mHost.getApplication());
            context.setCurrentActivity(activity);
            for (ReactPackage reactPackage : mHost.getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    context.registerModule(module);
                }
            }
            mCurrentReactContext = context;
        }
        mCurrentReactContext.setCurrentActivity(activity);
    }
}
