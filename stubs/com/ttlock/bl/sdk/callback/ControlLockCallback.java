// Stand-in for the TTLock lock SDK (not served here): unlocks or locks.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.ControlLockResult;

public interface ControlLockCallback extends LockCallback {
    void onControlLockSuccess(ControlLockResult controlLockResult);
}
