/*
 * Converts between JavaScript number arrays and Base64 text synchronously, treating each number as
 * one unsigned byte in both directions. Null or empty input gives an empty result.
 */
package com.evvofen.modules.utils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.Base64;

public class UtilsModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "Utils";
    private static final int BYTE_MASK = 0xFF;

    public UtilsModule(ReactApplicationContext ctx) {
        super(ctx);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String encodeBase64Sync(ReadableArray data) {
        if (data == null || data.size() == 0) {
            return "";
        }
        byte[] bytes = new byte[data.size()];

        for (int i = 0; i < bytes.length; i++) {
            // Only the low 8 bits are kept: 256 becomes 0 and -1 becomes 255, so out-of-range
            // numbers are wrapped rather than rejected.
            bytes[i] = (byte)(data.getInt(i) & BYTE_MASK);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray decodeBase64Sync(String data) {
        WritableArray array = new WritableNativeArray();
        if (data == null || data.length() == 0) {
            return array;
        }

        // Uses the standard Base64 alphabet; malformed input makes decode throw
        // IllegalArgumentException.
        byte[] bytes = Base64.getDecoder().decode(data);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns Java's signed bytes back into 0 to 255; for example, byte -1 is pushed
            // as 255.
            array.pushInt(bytes[i] & BYTE_MASK);
        }

        return array;
    }
}
