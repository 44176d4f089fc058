// Stand-in for the TTLock lock SDK (not served here): lists the passcodes as JSON text.
package com.ttlock.bl.sdk.callback;

public interface GetAllValidPasscodeCallback extends LockCallback {
    void onGetAllValidPasscodeSuccess(String passwordStr);
}
