package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.AlertCategory;
import it.welvotor.tss.constants.DateFrom;
import it.welvotor.tss.constants.ReadState;
import it.welvotor.tss.constants.WelvotorConstants;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Filter and paging parameters sent to the server. They default to all read states and categories,
 * page 0 with size 10, a timestamp taken at creation, and a dateFrom set by the constructor.
 */
public class FilterRequest implements Serializable {

    @Expose
    @SerializedName("DeviceId")
    public String deviceId;

    @Expose
    @SerializedName("DateFrom")
    public Date dateFrom;

    @Expose
    @SerializedName("State")
    public ReadState state = ReadState.ALL;

    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp = new Date();

    @Expose
    @SerializedName("Page")
    public Integer page = 0;

    @Expose
    @SerializedName("Size")
    public Integer size = 10;

    @Expose
    @SerializedName("Longitude")
    public String longitude;

    @Expose
    @SerializedName("Latitude")
    public String latitude;

    @Expose
    @SerializedName("Text")
    public String text;

    @Expose
    @SerializedName("Category")
    public AlertCategory category = AlertCategory.ALL;

    public Boolean sendPosition = true;

    public DateFrom dateFromValue = DateFrom.LAST_24_HOURS;

    public FilterRequest() {
        // Di default filtra le ultime 24 ore
        Calendar cal = Calendar.getInstance();
        // Adds the constant in hours to the current time; for example, a value of -24 at 10:00
        // would set dateFrom to 10:00 the day before.
        cal.add(Calendar.HOUR, WelvotorConstants.DEFAULT_ALERTS_HOUR_FILTER);
        this.dateFrom = cal.getTime();
    }
}
