// Stand-in for the TTLock lock SDK (not served here): reads the battery level.
package com.ttlock.bl.sdk.callback;

public interface GetBatteryLevelCallback extends LockCallback {
    void onGetBatteryLevelSuccess(int battery);
}
