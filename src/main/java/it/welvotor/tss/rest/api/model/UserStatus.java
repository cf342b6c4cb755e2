/*
 * Status report body. The constructor sets the id, status text and device id, and stamps TimeStamp
 * with the current time, so the time is when the object was built, not when it is sent.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserStatus {
    @Expose
    @SerializedName("UserStatusId")
    public Long userStatusId;
    @Expose
    @SerializedName("Status")
    public String status;
    @Expose
    @SerializedName("DeviceId")
    public String deviceId;
    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp;

    public UserStatus(Long userStatusId, String status, String deviceId) {
        this.userStatusId = userStatusId;
        this.status = status;
        this.deviceId = deviceId;
        this.timeStamp = new Date();
    }
}
