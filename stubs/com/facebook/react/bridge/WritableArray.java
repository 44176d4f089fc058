// Stand-in for React Native (not served by any registry here): a JS array that native code fills.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushInt(int value);

    void pushString(String value);

    void pushMap(ReadableMap value);
}
