/*
 * Publishes build facts to JavaScript as constants of the NativeEnv module. It copies the build
 * type, application ID, version code, version name and IS_FIR flag from BuildConfig under fixed
 * keys.
 */
package com.evvofen.modules;

import com.evvofen.BuildConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

class NativeEnvModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "NativeEnv";

    private static final String KEY_BUILD_TYPE = "buildType";
    private static final String KEY_APPLICATION_ID = "applicationId";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_IS_FIR = "isFir";

    public NativeEnvModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(KEY_BUILD_TYPE, BuildConfig.BUILD_TYPE);
        constants.put(KEY_APPLICATION_ID, BuildConfig.APPLICATION_ID);
        constants.put(KEY_VERSION_CODE, BuildConfig.VERSION_CODE);
        constants.put(KEY_VERSION_NAME, BuildConfig.VERSION_NAME);
        constants.put(KEY_IS_FIR, BuildConfig.IS_FIR);
        return constants;
    }
}
