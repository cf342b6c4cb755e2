/*
 * Batch of DevicePoints sent with the device id, timestamp, tracking id, and the accuracy and
 * interval values. These are written under the short keys AcF, Ti and Pi.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.tracking.DevicePoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackingSegment {
    @Expose
    @SerializedName("DeviceId")
    public String deviceId;
    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp;
    @Expose
    @SerializedName("AcF")
    public Integer accuracyFilter;
    @Expose
    @SerializedName("Ti")
    public Integer trakingIntervalSec;
    @Expose
    @SerializedName("Pi")
    public Integer pointsIntervalSec;
    @Expose
    @SerializedName("Id")
    public Integer trackingId ;
    @Expose
    @SerializedName("Points")
    public List<DevicePoint> points = new ArrayList<>();
    /**
     * Renders the whole segment, points included, as JSON with a default Gson, which leaves out
     * null fields.
     */
    @Override
    public String toString(){
        return new Gson().toJson(this);
    }
}
