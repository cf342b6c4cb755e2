/*
 * Request body for the reports list call; Gson writes each exposed field under its capitalised
 * JSON key, and the update date goes out as a plain string, not a Date.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ReportsRequest {

    @SerializedName("LanguageCode")
    @Expose
    public String languageCode;
    @SerializedName("UpdateDate")
    @Expose
    public String updateDate;
    @SerializedName("DeviceId")
    @Expose
    public String deviceId;
    @SerializedName("TimeStamp")
    @Expose
    public Date timeStamp;

}
