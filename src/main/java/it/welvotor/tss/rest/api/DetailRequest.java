/*
 * Request body identifying one item by id and InfoType for a given device, with a timestamp; Gson
 * writes the fields under their @SerializedName keys.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.InfoType;

import java.util.Date;

public class DetailRequest {

    @Expose
    @SerializedName("DeviceId")
    public String deviceId;

    @Expose
    @SerializedName("InfoType")
    public InfoType infoType;

    @Expose
    @SerializedName("Id")
    public Integer id;

    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp;
}
