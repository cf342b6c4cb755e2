/*
 * Calls TSSFirebaseMessagingService directly, as Firebase would. A data message pushes the last
 * state to the fake server and, while the app is in the foreground, starts MainActivity in a new
 * task with CHECK_STATUS false. Once the process is reported as cached, a message starts nothing.
 * A new token is sent to the server in the device info.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.Data;
import it.welvotor.tss.util.TSSFirebaseMessagingService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Data.Device device() {
        synchronized (server.data()) {
            return server.data().devices.values().iterator().next();
        }
    }

    @Test
    public void messagePushesTheLastStateAndReopensTheAppOnlyInTheForeground() {
        login(ANNA, ANNA_PASSWORD);
        simulateLocation(41.9, 12.5);
        // setupService creates the service and runs its onCreate, so its callbacks can be called
        // like this.
        TSSFirebaseMessagingService service = Robolectric.setupService(TSSFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage.Builder("x@gcm").addData("type", "alert").build());
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        // CHECK_STATUS false keeps the reopened activity from asking for statuses;
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
        assertFalse(reopen.getBooleanExtra("CHECK_STATUS", true));
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The push runs asynchronously, so the test waits for the state under the server's lock.
        waitFor("last state on the server", () -> {
            synchronized (server.data()) {
                return device().lastState != null;
            }
        });
        assertEquals(41.9, device().lastState.get("Latitude").getAsDouble(), 1e-9);
        assertFalse(device().lastState.get("DeviceUpdated").getAsBoolean());

        // A process list holding only this package at IMPORTANCE_CACHED makes the app count as
        // being in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // With the app in the background, no activity may be started, so the next started one is
        // null.
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm").build());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newTokenIsPushedWithTheDeviceInfo() {
        login(ANNA, ANNA_PASSWORD);
        Robolectric.setupService(TSSFirebaseMessagingService.class).onNewToken("token-2");
        waitFor("device info with the new token", () -> {
            synchronized (server.data()) {
                // has() is checked first so the wait keeps polling rather than failing while the
                // info lacks the token.
                return device().info.has("deviceToken");
            }
        });
        assertEquals("token-2", device().info.get("deviceToken").getAsString());
    }
}
