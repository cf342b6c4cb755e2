/*
 * Request body naming a user and a device, serialised by Gson under capitalised keys together with
 * a timestamp.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserRequest {

    @Expose
    @SerializedName("UserId")
    public String userId;
    @SerializedName("DeviceId")
    @Expose
    public String deviceId;
    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp;

}
