/*
 * Builds a location snapshot from an Android Location: coordinates, fix time, and 1/0 flags for
 * Wi-Fi, the GPS provider and mobile data. The two-argument from does the work, and the
 * three-argument one wraps it to add the device id. Both return null when no location is given.
 */
package it.welvotor.tss.rest.api.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.util.DeviceInfo;

import java.util.Date;

public class LocationState {
	@Expose
	@SerializedName("Latitude")
	public Double latitude;
	@Expose
	@SerializedName("Longitude")
	public Double longitude;
	@Expose
	@SerializedName("TimeStamp")
	public Date timeStamp;
	@Expose
	@SerializedName("Wifi")
	public Integer wifi;
	@Expose
	@SerializedName("Gps")
	public Integer gps;
	@Expose
	@SerializedName("Data")
	public Integer data;
	@Expose
	@SerializedName("DeviceId")
	public String deviceId;
    @Expose
    @SerializedName("DeviceUpdated")
    public Boolean deviceUpdated;

	public int id;
	
	/**
	 * A null location returns null before deviceInfo is read; a null deviceInfo leaves deviceId
	 * null.
	 */
	public static LocationState from(Location location, DeviceInfo deviceInfo, Context context){
		LocationState result = from(location, context);
		if(result == null) return null;
		
		if(deviceInfo != null)
			result.deviceId = deviceInfo.getDeviceId();
		
		return result;
	}
	
	public static LocationState from(Location location, Context context){
		LocationState state = new LocationState();
		
		if(location != null){
			state.latitude = location.getLatitude();
			state.longitude = location.getLongitude();
			// Location.getTime gives milliseconds since the epoch, which is what the Date
			// constructor takes.
			state.timeStamp = new Date(location.getTime());
			// The radio flags are read at call time, not at fix time, so an old fix carries
			// current flags.
			state.wifi = getWifiStatus(context);
			state.gps = getGpsStatus(context);
			state.data = getNetworkStatus(context);
			
			return state;
		}

		return null;
	}
	
	private static int getGpsStatus(Context context) {
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(result)
			return 1;
		else
			return  0;
	}

	private static int getWifiStatus(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean result = wm.isWifiEnabled();
		if(result)
			return  1;
		else
			return 0;
	}
	
	
	/**
	 * Reads the global "mobile_data" setting with a default of 1, so an absent setting reports
	 * data as on. Any value other than 1, such as 0, maps to 0.
	 */
	private static int getNetworkStatus(Context context) {
		int result = android.provider.Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1);
		if(result == 1)
			return 1;
		else
			return 0;
	}
}
