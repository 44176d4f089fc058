// Stand-in for React Native (not served by any registry here): a JS object; a missing key reads as null.
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);

    int getInt(String name);

    ReadableArray getArray(String name);
}
