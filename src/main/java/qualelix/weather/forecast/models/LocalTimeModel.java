/*
 * Holds offsets for computing a location's local time in milliseconds. getLocalTime uses the DST
 * and raw offsets, given in seconds, when either is nonzero, and otherwise falls back to the GMT
 * offset, given in hours.
 */
package qualelix.weather.forecast.models;

import java.util.Calendar;
import java.util.TimeZone;

public class LocalTimeModel {
    private long mTimeStamp;
    private long mDstOffset;
    private long mRawOffset;
    private double mGmtOffset;

    public LocalTimeModel() {
    }

    public LocalTimeModel(double gmtOffset) {
        mGmtOffset = gmtOffset;
    }

    public LocalTimeModel(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public long getDstOffset() {
        return mDstOffset;
    }

    public void setDstOffset(long mDstOffset) {
        this.mDstOffset = mDstOffset;
    }

    public long getRawOffset() {
        return mRawOffset;
    }

    public void setRawOffset(long mRawOffset) {
        this.mRawOffset = mRawOffset;
    }

    /**
     * Treats the timestamp and both offsets as seconds and converts their sum to milliseconds:
     * 1000 + 3600 + 0 gives 4,600,000.
     */
    public long getCurrentLocalTime() {
        return (mTimeStamp + mDstOffset + mRawOffset) * 1000;
    }

    public long getLocalTime() {
        long time = getCurrentLocalTime(System.currentTimeMillis());
        // Falls back to the GMT-offset time when no DST or raw offset is set.
        if (mDstOffset == 0 && mRawOffset == 0) {
            time = getCurrentGmtTime();
        }
        return time;
    }

    public long getCurrentGmtTime() {
        return getGmtTime(System.currentTimeMillis());
    }

    /**
     * Returns the input instant plus getGmtOffset, adding nothing when mGmtOffset is 0.
     */
    public long getGmtTime(long inputTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(inputTime);
        calendar.setTimeZone(TimeZone.getTimeZone("GTM"));
        long time = calendar.getTimeInMillis();
        return time + (mGmtOffset == 0 ? 0 : getGmtOffset());
    }

    /**
     * With both offsets 0 it ignores inputTime and returns the current clock; otherwise, for
     * example with dst 3600 and raw 7200, it adds 10,800,000 ms to inputTime.
     */
    public long getCurrentLocalTime(long inputTime) {
        return (mDstOffset == 0 && mRawOffset == 0) ? System.currentTimeMillis() : inputTime + ((mDstOffset + mRawOffset) * 1000);
    }

    /**
     * Converts hours to milliseconds: 5.5 gives 19,800,000.
     */
    public long getGmtOffset() {
        return (long) (mGmtOffset * 60 * 60 * 1000);
    }
}
