/*
 * Reads whether Wi-Fi, mobile data and GPS location are on. From that map it decides whether the
 * device has both a network and location.
 */
package it.welvotor.tss.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class ServiceUtil {

    /**
     * Each value is true when that service is enabled.
     */
    public static Map<AvailableService, Boolean> getServicesAvailability(Activity context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // check mobile data
        int state = Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1);
        // The setting is read with a default of 1, so a device without it counts as having mobile
        // data on.
        boolean mobileDataEnabled = state == 1;

        // check wifi
        boolean wifiEnabled = wifiManager.isWifiEnabled();

        // check gps
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The map always holds all three keys.
        Map<AvailableService, Boolean> servicesAvailability = new HashMap<>();
        servicesAvailability.put(AvailableService.WIFI, wifiEnabled);
        servicesAvailability.put(AvailableService.MOBILE_DATA, mobileDataEnabled);
        servicesAvailability.put(AvailableService.LOCATION, gpsEnabled);

        return servicesAvailability;
    }

    /**
     * Builds a fresh map from the current settings and applies the rule below.
     */
    public static boolean isAllServicesAvailable(Activity context){
        Map<ServiceUtil.AvailableService, Boolean> servicesAvailability = ServiceUtil.getServicesAvailability(context);
        return isAllServicesAvailable(servicesAvailability);
    }

    /**
     * Needs Wi-Fi or mobile data, and also location. A missing key counts as available. For
     * example, WIFI false, MOBILE_DATA true and LOCATION true give true. Setting LOCATION to false
     * gives false, and an empty map gives true.
     */
    public static boolean isAllServicesAvailable(Map<ServiceUtil.AvailableService, Boolean> availableServices){
        Boolean wifiAvailable = availableServices.get(AvailableService.WIFI);
        Boolean mobileDataAvailable = availableServices.get(AvailableService.MOBILE_DATA);
        Boolean gpsAvailable = availableServices.get(AvailableService.LOCATION);

        return ((wifiAvailable != null ? wifiAvailable : true) || (mobileDataAvailable != null ? mobileDataAvailable : true)) && (gpsAvailable != null ? gpsAvailable : true);
    }


    public enum AvailableService{
        WIFI,
        MOBILE_DATA,
        LOCATION
    }
}
