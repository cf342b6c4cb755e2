/*
 * Request body carrying a device id and a timestamp, serialized under DeviceId and TimeStamp.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class HomeListsRequest {

    @Expose
    @SerializedName("DeviceId")
    public String deviceId;

    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp;
}
