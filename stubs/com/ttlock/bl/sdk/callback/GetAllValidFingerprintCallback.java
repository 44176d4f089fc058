// Stand-in for the TTLock lock SDK (not served here): lists the fingerprints as JSON text.
package com.ttlock.bl.sdk.callback;

public interface GetAllValidFingerprintCallback extends LockCallback {
    void onGetAllFingerprintsSuccess(String fingerPrintListStr);
}
