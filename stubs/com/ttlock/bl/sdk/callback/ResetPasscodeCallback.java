// Stand-in for the TTLock lock SDK (not served here): removes every passcode.
package com.ttlock.bl.sdk.callback;

public interface ResetPasscodeCallback extends LockCallback {
    void onResetPasscodeSuccess(String lockData);
}
