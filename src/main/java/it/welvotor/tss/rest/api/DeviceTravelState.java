/*
 * Request body reporting one travel step of a device together with its position.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.TravelStateStep;

import java.util.Date;

public class DeviceTravelState {

    @Expose
    @SerializedName("DeviceId")
    public String deviceId;

    @Expose
    @SerializedName("TravelStep")
    public TravelStateStep travelStep;

    /**
     * Defaults are refId 0 and a timestamp taken when the object is created, not when it is sent.
     */
    @Expose
    @SerializedName("RefId")
    public Integer refId = 0;

    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp = new Date();

    @Expose
    @SerializedName("Latitude")
    public Double latitude;

    @Expose
    @SerializedName("Longitude")
    public Double longitude;
}
