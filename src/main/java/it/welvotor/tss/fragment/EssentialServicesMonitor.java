/*
 * Turns three system broadcasts into availability updates for location, Wi-Fi and mobile data.
 * Each update goes to the receiving context when it implements ServicesAvailabilityLocker; any
 * other context only gets an error logged. The managers are fetched once in the constructor and
 * asked for the current state on each broadcast.
 */
package it.welvotor.tss.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import it.welvotor.tss.util.ServiceUtil;

public class EssentialServicesMonitor extends BroadcastReceiver {
    private WifiManager wifiManager;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;

    public EssentialServicesMonitor(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context instanceof ServicesAvailabilityFragment.ServicesAvailabilityLocker) {
            ServicesAvailabilityFragment.ServicesAvailabilityLocker locker = (ServicesAvailabilityFragment.ServicesAvailabilityLocker) context;
            String action = intent.getAction();
            if(action != null) {
                // Actions other than these three are ignored, and a null action is skipped before
                // the switch.
                switch (action) {
                    // Location counts as available only when the GPS provider is enabled; other
                    // providers are not checked.
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        locker.notifyChangeServeiceStatus(
                                ServiceUtil.AvailableService.LOCATION, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                        break;
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        locker.notifyChangeServeiceStatus(
                                ServiceUtil.AvailableService.WIFI, wifiManager.isWifiEnabled());
                        break;
                    // Mobile data is read from the "mobile_data" secure setting. When that setting
                    // is missing it defaults to 1, so mobile data is reported as enabled.
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        locker.notifyChangeServeiceStatus(
                                ServiceUtil.AvailableService.MOBILE_DATA, Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1) == 1);
                        break;
                }
            }
        } else {
            Log.e(this.getClass().getName(),context.getClass().getName() + " not implement "+ ServicesAvailabilityFragment.ServicesAvailabilityLocker.class.getSimpleName());
        }
    }
}
