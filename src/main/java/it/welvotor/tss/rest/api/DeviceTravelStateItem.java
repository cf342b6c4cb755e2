/*
 * One entry of the StateItems list in CurrentTravelState: a dated travel step with coordinates,
 * which here are parsed as strings, unlike the Double fields of DeviceTravelState.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.TravelStateStep;

import java.util.Date;

public class DeviceTravelStateItem {

    @Expose
    @SerializedName("Date")
    public Date date;

    @Expose
    @SerializedName("TravelStep")
    public TravelStateStep travelStep;

    @Expose
    @SerializedName("Latitude")
    public String latitude;

    @Expose
    @SerializedName("Longitude")
    public String longitude;
}
