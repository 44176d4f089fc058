// Stand-in for the TTLock lock SDK (not served here): what a lock answers to an unlock or lock.
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
    private final int mControlAction;
    private final long mLockTime;
    private final int mBattery;
    private final int mUniqueid;

    public ControlLockResult(int controlAction, long lockTime, int battery, int uniqueid) {
        mControlAction = controlAction;
        mLockTime = lockTime;
        mBattery = battery;
        mUniqueid = uniqueid;
    }

    public long getLockTime() {
        return mLockTime;
    }

    public int getBattery() {
        return mBattery;
    }

    public int getUniqueid() {
        return mUniqueid;
    }

    /** JSON text of this result, as the lock's log records it. */
    @Override
    public String toString() {
        return String.format("{\"controlAction\":%d,\"lockTime\":%d,\"battery\":%d,\"uniqueid\":%d}",
                mControlAction, mLockTime, mBattery, mUniqueid);
    }
}
