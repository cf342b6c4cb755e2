package it.welvotor.tss;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.receiver.LastStateTimer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {
    @Test
    public void probe() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("PROBE time " + System.currentTimeMillis() + " sysclock " + SystemClock.currentThreadTimeMillis());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
            System.out.println("PROBE proc " + p.processName + " " + p.importance + " " + java.util.Arrays.toString(p.pkgList));
        System.out.println("PROBE bg " + MainActivity.isAppIsInBackground(app));
        MainActivity main = login(ANNA, ANNA_PASSWORD);
        System.out.println("PROBE receivers " + shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) System.out.println("PROBE bcast " + i + " " + i.getExtras());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(45.46); loc.setLongitude(9.19); loc.setTime(System.currentTimeMillis()); loc.setAccuracy(5);
        shadowOf(lm).simulateLocation(loc);
        System.out.println("PROBE last " + lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        app.sendBroadcast(new Intent(app, LastStateTimer.class).putExtra("DEVICE_UPDATE", false));
        for (int k = 0; k < 50; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(20);} catch (Exception e) {} }
        System.out.println("PROBE devices " + server.data().devices.keySet());
        server.data().devices.values().forEach(d -> System.out.println("PROBE dev " + d.lastState + " told " + d.toldAlerts));
    }
}
