/*
 * Body with a device id, language, timestamp and StateLoc flag. It has no constructor, so the
 * caller must set every field.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeviceSettings {
    @Expose
    @SerializedName("DeviceId")
    public String deviceId;

    @Expose
    @SerializedName("Language")
    public String language;

    @Expose
    @SerializedName("TimeStamp")
    public Date timestamp;

    @Expose
    @SerializedName("StateLoc")
    public Boolean stateLoc;
}
