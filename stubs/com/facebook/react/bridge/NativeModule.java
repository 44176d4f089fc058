// Stand-in for React Native (not served by any registry here): a module that JS calls by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
