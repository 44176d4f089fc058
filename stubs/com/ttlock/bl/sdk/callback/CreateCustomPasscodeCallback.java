// Stand-in for the TTLock lock SDK (not served here): adds a passcode.
package com.ttlock.bl.sdk.callback;

public interface CreateCustomPasscodeCallback extends LockCallback {
    void onCreateCustomPasscodeSuccess(String passcode);
}
