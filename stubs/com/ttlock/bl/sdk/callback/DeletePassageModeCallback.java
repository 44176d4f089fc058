// Stand-in for the TTLock lock SDK (not served here): deletes a passage mode.
package com.ttlock.bl.sdk.callback;

public interface DeletePassageModeCallback extends LockCallback {
    void onDeletePassageModeSuccess();
}
