// Stand-in for the TTLock lock SDK (not served here): lists the passage modes as JSON text.
package com.ttlock.bl.sdk.callback;

public interface GetPassageModeCallback extends LockCallback {
    void onGetPassageModeSuccess(String passageModeData);
}
