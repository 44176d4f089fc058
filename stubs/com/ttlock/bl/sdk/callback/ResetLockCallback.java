// Stand-in for the TTLock lock SDK (not served here): resets a lock.
package com.ttlock.bl.sdk.callback;

public interface ResetLockCallback extends LockCallback {
    void onResetLockSuccess();
}
