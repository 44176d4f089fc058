// Stand-in for the TTLock lock SDK (not served here): what every lock operation answers when it fails.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface LockCallback {
    void onFail(LockError error);
}
