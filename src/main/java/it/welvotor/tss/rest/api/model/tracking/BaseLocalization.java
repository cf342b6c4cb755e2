/*
 * Holds one reported position: a reference id, longitude, latitude, device id and timestamp. Gson
 * maps each field to its capitalized JSON key, and toString gives a readable form for logs.
 */
package it.welvotor.tss.rest.api.model.tracking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BaseLocalization {

  @Expose
  @SerializedName("RefId")
  public Integer refId;

  @Expose
  @SerializedName("Longitude")
  public Double longitude;

  @Expose
  @SerializedName("Latitude")
  public Double latitude;

  @Expose
  @SerializedName("DeviceId")
  public String deviceId;

  @Expose
  @SerializedName("TimeStamp")
  public Date timeStamp;

  @Override
  public String toString() {
    // Only deviceId is wrapped in quotes, so a null device id prints as 'null'.
    return "BaseLocalization{" +
      "refId=" + refId +
      ", longitude=" + longitude +
      ", latitude=" + latitude +
      ", deviceId='" + deviceId + '\'' +
      ", timeStamp=" + timeStamp +
      '}';
  }
}
