// Stand-in for the TTLock lock SDK (not served here): initialises a lock.
package com.ttlock.bl.sdk.callback;

public interface InitLockCallback extends LockCallback {
    void onInitLockSuccess(String lockData);
}
