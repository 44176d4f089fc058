/*
 * Gathers the app's native modules into one React Native package, which MainApplication adds to
 * its host. Each call to createNativeModules builds fresh instances of nine modules that share the
 * given context. No view managers are provided.
 */
package com.evvofen.modules;

import com.evvofen.modules.bluetooth.BluetoothModule;
import com.evvofen.modules.install.InstallModule;
import com.evvofen.modules.openSettings.OpenSettingsModule;
import com.evvofen.modules.pendingTask.PendingTaskModule;
import com.evvofen.modules.utils.LocalStorageModule;
import com.evvofen.modules.utils.UtilsModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeModulesPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // JavaScript finds each module by the name it returns from getName, not by its place in
        // this list.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NativeEnvModule(reactContext));
        modules.add(new UtilsModule(reactContext));
        modules.add(new LocalStorageModule(reactContext));
        modules.add(new PendingTaskModule(reactContext));
        modules.add(new BluetoothModule(reactContext));
        modules.add(new InstallModule(reactContext));
        modules.add(new OpenSettingsModule(reactContext));
        modules.add(new MiUIUtils(reactContext));
        modules.add(new TTLockModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Returns an empty list because this package adds no native UI components.
        return Collections.emptyList();
    }
}
