// Stand-in for React Native (not served by any registry here): a JS promise; it settles once.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
