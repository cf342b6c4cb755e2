/*
 * Request body carrying the device id and the time the object was made.
 */
package it.welvotor.tss.rest.api.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.util.DeviceInfo;

import java.util.Date;

public class CourseRequest {
	@Expose
	@SerializedName("DeviceId")
	public String deviceId;
	@Expose
	@SerializedName("TimeStamp")
	public Date timeStamp;
	
	/**
	 * The device id comes from DeviceInfo and the timestamp is taken here, so it records
	 * construction time, not send time.
	 */
	public CourseRequest(Context context){
		DeviceInfo deviceInfo = DeviceInfo.getCurrentInstance(context);
		deviceId = deviceInfo.getDeviceId();
		timeStamp = new Date();
	}
}
