// Stand-in for the TTLock lock SDK (not served here): clears every fingerprint.
package com.ttlock.bl.sdk.callback;

public interface ClearAllFingerprintCallback extends LockCallback {
    void onClearAllFingerprintSuccess();
}
