// Stand-in for the TTLock lock SDK (not served here): one passage mode, the times a lock stays open.
package com.ttlock.bl.sdk.entity;

public class PassageModeConfig {
    private PassageModeType mModeType;
    private String mRepeatWeekOrDays;
    private int mStartDate;
    private int mEndDate;

    public void setModeType(PassageModeType modeType) {
        mModeType = modeType;
    }

    /** JSON array text of the days, such as "[1,3,5]". */
    public void setRepeatWeekOrDays(String repeatWeekOrDays) {
        mRepeatWeekOrDays = repeatWeekOrDays;
    }

    public void setStartDate(int startDate) {
        mStartDate = startDate;
    }

    public void setEndDate(int endDate) {
        mEndDate = endDate;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PassageModeConfig && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** JSON text of this config. */
    @Override
    public String toString() {
        return String.format("{\"modeType\":\"%s\",\"repeatWeekOrDays\":%s,\"startDate\":%d,\"endDate\":%d}",
                mModeType, mRepeatWeekOrDays, mStartDate, mEndDate);
    }
}
