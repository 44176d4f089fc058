// Stand-in for React Native (not served by any registry here): a JS object, held as JSON.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {
    final JSONObject json;

    public WritableNativeMap() {
        this(new JSONObject());
    }

    WritableNativeMap(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getString(String name) {
        // Another type comes back as its text, so 5 reads as "5"; React Native's map throws when
        // the value is not a string.
        return json.isNull(name) ? null : json.optString(name);
    }

    @Override
    public int getInt(String name) {
        try {
            return json.getInt(name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public ReadableArray getArray(String name) {
        try {
            return json.isNull(name) ? null : new WritableNativeArray(json.getJSONArray(name));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        put(key, value == null ? null : ((WritableNativeArray) value).json);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        put(key, value == null ? null : ((WritableNativeMap) value).json);
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return JSBridge.toJson(json);
    }
}
