package com.talbedor.lib.bi.abstracts;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;

/**
 * This class has to be used to manage Campaign and Event informations
 * 
 */
public abstract class BiInfos {

    /**
     * Marked transient so Gson leaves it out of the JSON; it only carries the local database row
     * id used for deletion.
     */
    private transient Integer mId;

    @SerializedName(value = "creationDate")
    protected Long            mCreationTime;

    @SerializedName(value = "timezoneOffset")
    protected Integer         mTimeZoneOffset;

    /**
     * retrieve internal the identifier
     * 
     * @return
     */
    public Integer getId() {
        return this.mId;
    }

    /**
     * set internal identifier - does nothing on API Side
     * 
     * @param newId
     */
    public void setId(Integer newId) {
        this.mId = newId;
    }

    /**
     * get the creation time on the client
     * 
     * @return time in seconds
     */
    public long getCreationTime() {
        // Unboxes the Long, so this throws if the field was ever left null; the constructor always
        // sets it.
        return this.mCreationTime;
    }

    /**
     * set the creation time on the client
     * 
     * @param newTime
     *            time in seconds
     */
    public void setCreationTime(long newTime) {
        this.mCreationTime = newTime;
    }

    /**
     * get the timeZoneOffset from default client timeZone
     * 
     * @return int time zone offset in hours
     */
    public int getTimeZoneOffset() {
        return this.mTimeZoneOffset;
    }

    /**
     * set the timeZoneOffset from default client timeZone
     * 
     * @param newTimeZoneOffset
     *            time zone offset in hours
     */
    public void setTimeZoneOffset(int newTimeZoneOffset) {
        this.mTimeZoneOffset = newTimeZoneOffset;
    }

    /**
     * Construct BiInfos object - Add internaly creationTime and current
     * TimeZoneOffset */
    public BiInfos() {
        Date d = new Date();
        // Stored in whole seconds, not milliseconds: 1,700,000,000,123 ms becomes 1,700,000,000.
        this.mCreationTime = d.getTime() / 1000;
        // Offset includes daylight saving at this instant and is truncated to whole hours by
        // integer division: 19,800,000 ms (+5:30) gives 5, and -12,600,000 ms (-3:30) gives -3.
        this.mTimeZoneOffset = (TimeZone.getDefault().getOffset(d.getTime()) / 1000 / 60 / 60);
    }

}
