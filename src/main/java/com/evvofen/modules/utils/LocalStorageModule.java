/*
 * Lets JavaScript store, read and remove string values by key in a private SharedPreferences file
 * named "LocalStorage". The file is reached through the application object from MainApplication
 * rather than through the module's React context. Every method ignores null or empty keys: writes
 * and removals do nothing, and reads give null.
 */
package com.evvofen.modules.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvofen.MainApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LocalStorageModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "LocalStorage";

    /**
     * The null React context is not used by the storage methods, since each one looks up
     * preferences via MainApplication.
     */
    public LocalStorageModule() {
        super(null);
    }

    public LocalStorageModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void setString(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        SharedPreferences preferences = MainApplication.sharedInstance().getSharedPreferences(MODULE_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getString right after this call sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    @ReactMethod
    public void getString(String key, Promise promise) {
        // Resolves with null when the key is missing, null or empty.
        promise.resolve(getString(key));
    }

    public String getString(String key) {
        String result = null;
        if (key != null && key.length() != 0) {
            SharedPreferences preferences = MainApplication.sharedInstance().getSharedPreferences(MODULE_NAME, Context.MODE_PRIVATE);
            result = preferences.getString(key, null);
        }
        return result;
    }

    @ReactMethod
    public void removeString(String key) {
        if (key == null || key.length() == 0) {
            return;
        }
        SharedPreferences preferences = MainApplication.sharedInstance().getSharedPreferences(MODULE_NAME, Context.MODE_PRIVATE);
        preferences.edit().remove(key).apply();
    }
}
