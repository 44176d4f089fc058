// Stand-in for the TTLock lock SDK (not served here): adds a fingerprint, press by press.
package com.ttlock.bl.sdk.callback;

public interface AddFingerprintCallback extends LockCallback {
    void onEnterAddMode(int totalCount);

    void onCollectFingerprint(int currentCount);

    void onAddFingerpintFinished(long fingerprintNum);
}
