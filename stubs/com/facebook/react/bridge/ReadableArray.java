// Stand-in for React Native (not served by any registry here): a JS array.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    int getInt(int index);
}
