/*
 * Body reporting read flags for one InfoType: device id and timestamp, plus a list of ConfirmValue
 * id/value pairs. The list starts empty so entries can be appended directly.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.InfoType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadConfirmation {
    @Expose
    @SerializedName("DeviceId")
    public String deviceId;

    @Expose
    @SerializedName("TimeStamp")
    public Date timestamp;

    @Expose
    @SerializedName("InfoType")
    public InfoType infoType;

    @Expose
    @SerializedName("ConfirmValue")
    public List<ConfirmValue> confirmValueList = new ArrayList<>();
}
