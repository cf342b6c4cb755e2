/*
 * Outgoing support request body: device id, country code, timestamp and free-text description. No
 * constructor sets them, so the caller fills all four.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SupportRequest {
	@Expose
	@SerializedName("DeviceId")
	public String deviceId;
	@Expose
	@SerializedName("CountryCode")
	public String countryCode;
	@Expose
	@SerializedName("TimeStamp")
	public Date timestamp;
	@Expose
	@SerializedName("Description")
	public String description;
}
