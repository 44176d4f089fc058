// Stand-in for the TTLock lock SDK (not served here): why a lock operation failed, as a code.
package com.ttlock.bl.sdk.entity;

public class LockError {
    private final int mCode;

    public LockError(int code) {
        mCode = code;
    }

    public int getIntErrorCode() {
        return mCode;
    }

    /** The code as hexadecimal text. */
    public String getErrorCode() {
        return Integer.toHexString(mCode);
    }

    @Override
    public String toString() {
        return "LockError " + mCode;
    }
}
