/*
 * Filter sent as the body of the support request list call. A new instance asks for every read
 * state, keeps resolved requests, starts 24 hours before construction and requests page 0 with 10
 * items.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.DateFrom;
import it.welvotor.tss.constants.ReadState;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class SupportReqFilter implements Serializable {

    @Expose
    @SerializedName("DeviceId")
    public String deviceId;
    @Expose
    @SerializedName("State")
    public ReadState state;
    @Expose
    @SerializedName("DateFrom")
    public Date dateFrom;
    @Expose
    @SerializedName("HideResolved")
    public Boolean hideResolved;
    /**
     * Set when the object is built, not when it is sent, so a filter reused later keeps its old
     * stamp.
     */
    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp = new Date();
    @Expose
    @SerializedName("Size")
    public Integer size = 10;
    @Expose
    @SerializedName("Page")
    public Integer page = 0;
    @Expose
    @SerializedName("Text")
    public String text;

    public DateFrom dateFromValue = DateFrom.LAST_24_HOURS;

    public SupportReqFilter() {
        super();
        this.state = ReadState.ALL;
        this.hideResolved = false;
        // Example: built at 10:00, dateFrom becomes 10:00 on the previous day, since Calendar.add
        // carries the change into the date.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -24);
        dateFrom = cal.getTime();
    }

}
