// Stand-in for the TTLock lock SDK (not served here): deletes a passcode.
package com.ttlock.bl.sdk.callback;

public interface DeletePasscodeCallback extends LockCallback {
    void onDeletePasscodeSuccess();
}
