// Stand-in for the TTLock lock SDK (not served here): changes a passcode.
package com.ttlock.bl.sdk.callback;

public interface ModifyPasscodeCallback extends LockCallback {
    void onModifyPasscodeSuccess();
}
