// Stand-in for the TTLock lock SDK (not served here): a lock seen by a scan. What an advertisement
// here can't tell stays at plain defaults.
package com.ttlock.bl.sdk.api;

public class ExtendedBluetoothDevice {
    private final String mName;
    private final String mAddress;
    private final int mRssi;
    private final boolean mSettingMode;
    private final long mDate = System.currentTimeMillis();

    ExtendedBluetoothDevice(String name, String address, int rssi, boolean settingMode) {
        mName = name;
        mAddress = address;
        mRssi = rssi;
        mSettingMode = settingMode;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    public int getProtocolType() {
        return 0;
    }

    public int getProtocolVersion() {
        return 0;
    }

    public int getScene() {
        return 0;
    }

    public int getLockType() {
        return 0;
    }

    public boolean isTouch() {
        return false;
    }

    /** True while no lock at this address is initialised. */
    public boolean isSettingMode() {
        return mSettingMode;
    }

    public boolean isWristband() {
        return false;
    }

    public int getBatteryCapacity() {
        return 0;
    }

    public long getDate() {
        return mDate;
    }

    @Override
    public String toString() {
        return mName + " " + mAddress + " rssi " + mRssi;
    }
}
