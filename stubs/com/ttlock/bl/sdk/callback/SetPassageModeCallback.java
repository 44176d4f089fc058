// Stand-in for the TTLock lock SDK (not served here): adds a passage mode.
package com.ttlock.bl.sdk.callback;

public interface SetPassageModeCallback extends LockCallback {
    void onSetPassageModeSuccess();
}
