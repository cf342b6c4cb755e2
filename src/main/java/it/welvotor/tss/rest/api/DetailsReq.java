/*
 * Request body naming a device, a timestamp and an item id; Reports.getPdf posts it to fetch one
 * country's PDF.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DetailsReq {

    @Expose
    @SerializedName("DeviceId")
    public String deviceId;

    @Expose
    @SerializedName("TimeStamp")
    public Date timestamp;

    @Expose
    @SerializedName("Id")
    public Integer id;
}
