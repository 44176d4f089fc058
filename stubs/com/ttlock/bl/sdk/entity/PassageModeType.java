// Stand-in for the TTLock lock SDK (not served here): how a passage mode repeats.
package com.ttlock.bl.sdk.entity;

public enum PassageModeType {
    Weekly
}
