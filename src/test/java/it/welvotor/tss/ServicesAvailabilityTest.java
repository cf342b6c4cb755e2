package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.ServicesAvailabilityFragment;
import it.welvotor.tss.util.ServiceUtil;
import it.welvotor.tss.util.ServiceUtil.AvailableService;
import it.welvotor.tss.widget.Service;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class ServicesAvailabilityTest extends AppTestCase {

    /**
     * Delivers a system broadcast to the receivers registered for it. On a phone a receiver that
     * an activity registered gets the activity as its context; Robolectric hands it the activity's
     * ContextImpl instead, so the receivers are called here as the platform calls them.
     */
    private static void broadcast(MainActivity main, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(action)) w.broadcastReceiver.onReceive(main, new Intent(action));
        }
    }

    @Test
    public void noNetworkShowsTheServicesScreenUntilWifiIsBack() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off alone is not enough: mobile data still connects.
        wifi.setWifiEnabled(false);
        broadcast(main, WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertNull(top(main));
        Settings.Secure.putInt(main.getContentResolver(), "mobile_data", 0);
        broadcast(main, ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(top(main) instanceof ServicesAvailabilityFragment);
        View screen = top(main).getView();
        Service wifiTile = screen.findViewById(R.id.wifi);
        assertFalse(wifiTile.getEnabled());
        assertFalse(((Service) screen.findViewById(R.id.mobile_data)).getEnabled());
        assertTrue(((Service) screen.findViewById(R.id.location)).getEnabled());

        // A tile opens its system settings page only while its service is off.
        screen.findViewById(R.id.location).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        wifiTile.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        wifi.setWifiEnabled(true);
        broadcast(main, WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertNull(top(main));
    }

    /** GPS is needed and one of Wi-Fi or mobile data; a service not reported counts as available. */
    @Test
    public void allServicesAvailableNeedsGpsAndOneNetwork() {
        Map<AvailableService, Boolean> services = new EnumMap<>(AvailableService.class);
        assertTrue(ServiceUtil.isAllServicesAvailable(services));
        services.put(AvailableService.WIFI, false);
        assertTrue(ServiceUtil.isAllServicesAvailable(services));
        services.put(AvailableService.MOBILE_DATA, false);
        assertFalse(ServiceUtil.isAllServicesAvailable(services));
        services.put(AvailableService.WIFI, true);
        services.put(AvailableService.LOCATION, false);
        assertFalse(ServiceUtil.isAllServicesAvailable(services));
    }
}
