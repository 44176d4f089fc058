// Stand-in for the TTLock lock SDK (not served here): clears every passage mode.
package com.ttlock.bl.sdk.callback;

public interface ClearPassageModeCallback extends LockCallback {
    void onClearPassageModeSuccess();
}
