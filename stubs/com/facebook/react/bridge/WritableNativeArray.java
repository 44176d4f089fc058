// Stand-in for React Native (not served by any registry here): a JS array, held as JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;

public class WritableNativeArray implements WritableArray {
    final JSONArray json;

    public WritableNativeArray() {
        this(new JSONArray());
    }

    WritableNativeArray(JSONArray json) {
        this.json = json;
    }

    @Override
    public int size() {
        return json.length();
    }

    @Override
    public int getInt(int index) {
        // org.json's getInt also turns a numeric string into an int, where React Native's array
        // throws on a string.
        try {
            return json.getInt(index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public void pushInt(int value) {
        json.put(value);
    }

    @Override
    public void pushString(String value) {
        json.put(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        json.put(((WritableNativeMap) value).json);
    }

    @Override
    public String toString() {
        return JSBridge.toJson(json);
    }
}
