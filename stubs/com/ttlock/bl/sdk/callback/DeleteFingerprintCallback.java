// Stand-in for the TTLock lock SDK (not served here): deletes a fingerprint.
package com.ttlock.bl.sdk.callback;

public interface DeleteFingerprintCallback extends LockCallback {
    void onDeleteFingerprintSuccess();
}
