/*
 * Follows the last-state path. After ANNA logs in with a GPS fix, the repeating alarm that
 * MainActivity scheduled is fired by hand. The app then posts its state to the fake server and
 * posts notifications for what comes back. The tests open those notifications, answer a status
 * check with KO, and check that MainActivity asks for statuses unless the CHECK_STATUS extra is
 * false. loginAndPushLastState returns only once notification 301 is posted, so the notification
 * checks that follow it can run without waiting.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.Data;
import it.welvotor.tss.fragment.AlertDetailFragment;
import it.welvotor.tss.fragment.SupportFormDetailFragment;
import it.welvotor.tss.service.TrackingLocalService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class LastStateTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** ANNA logged in, a GPS fix, then the LastStateTimer alarm MainActivity set goes off. */
    private MainActivity loginAndPushLastState() throws Exception {
        MainActivity main = login(ANNA, ANNA_PASSWORD);
        simulateLocation(45.46, 9.19);
        // Takes the next alarm the shadow AlarmManager holds; its interval must be 60_000 ms, one
        // minute.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60_000, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent runs the timer now instead of after a minute.
        alarm.operation.send();
        waitFor("support reply notification", () -> notification(301) != null);
        return main;
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id is posted, which the waits and assertNull
        // checks rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Data.Device device() {
        synchronized (server.data()) {
            // Assumes the first device in the server's map is the one this test logged in with.
            return server.data().devices.values().iterator().next();
        }
    }

    /**
     * True once the device has been told of exactly that many alerts and of the support request
     * with that id; read under the lock, since the app's calls add to these sets.
     */
    private boolean told(Data.Device device, int alerts, long request) {
        synchronized (server.data()) {
            return device.toldAlerts.size() == alerts && device.toldRequests.contains(request);
        }
    }

    private static String text(MainActivity main, int id) {
        // String.valueOf turns a null text into "null" rather than throwing, so a wait keeps
        // polling instead of failing.
        return String.valueOf(((TextView) top(main).getView().findViewById(id)).getText());
    }

    @Test
    public void lastStateReachesTheServerAndItsNotificationsOpenTheirDetail() throws Exception {
        loginAndPushLastState();
        Data.Device device = device();
        // The pushed state carries the latitude of the fix (45.46) and DeviceUpdated false.
        assertEquals(45.46, device.lastState.get("Latitude").getAsDouble(), 1e-9);
        assertFalse(device.lastState.get("DeviceUpdated").getAsBoolean());
        Notification alert = notification(102);
        assertEquals("Transport strike", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.label_support_notification), notification(301).extras.getString(Notification.EXTRA_TITLE));
        // The read confirmations for five alerts and request 301 may still be on their way, so
        // they are waited for rather than asserted.
        waitFor("read confirmations", () -> told(device, 5, 301));

        // The notification's saved intent starts a fresh MainActivity, as a tap on the
        // notification would.
        ActivityController<MainActivity> opened =
                Robolectric.buildActivity(MainActivity.class, shadowOf(alert.contentIntent).getSavedIntent()).setup();
        waitFor("alert detail", () -> top(opened.get()) instanceof AlertDetailFragment
                && text(opened.get(), R.id.title).equals("Transport strike"));
        // newIntent hands the second notification's intent to the same activity, which must
        // replace its top fragment without being recreated.
        opened.newIntent(shadowOf(notification(301).contentIntent).getSavedIntent());
        waitFor("support detail", () -> top(opened.get()) instanceof SupportFormDetailFragment
                && text(opened.get(), R.id.text).equals("Lost passport at Milan airport"));
    }

    @Test
    public void statusChecksAskOkOrKoAndAKoOpensASupportRequestAndLocksTrackingOn() throws Exception {
        MainActivity main = loginAndPushLastState();
        Notification status = notification(501);
        assertEquals("Are you safe?", status.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("OK", status.actions[0].title.toString());
        assertEquals("KO", status.actions[1].title.toString());
        // Besides the status check, notification 101 carries two actions, while alert 102 carries
        // none.
        assertEquals(2, notification(101).actions.length);
        assertNull(notification(102).actions);

        // Sending the KO action's intent answers the status check.
        status.actions[1].actionIntent.send();
        // Waits for the tracking the KO starts on the server; the reply and support request are
        // then read under the same lock.
        waitFor("tracking started", () -> {
            synchronized (server.data()) {
                return !server.data().trackings.isEmpty();
            }
        });
        // Answering removes the status notification.
        assertNull(notification(501));
        synchronized (server.data()) {
            Data.StatusReply reply = server.data().userStatusReplies.get(0);
            assertEquals(501, reply.userStatusId);
            assertEquals("KO", reply.status);
            // The automatic support request is the newest in the server's list, and its
            // description names the push type and id.
            Data.SupportRequest request = server.data().supportRequests.get(server.data().supportRequests.size() - 1);
            assertEquals(ANNA, request.user);
            assertEquals(app.getString(R.string.message_automatic_support_request_from_push, "UserStatus", "501"), request.description);
        }
        // The KO also starts TrackingLocalService and disables the tracking button, so tracking
        // stays on.
        assertEquals(TrackingLocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(main.findViewById(R.id.tracking_button).isEnabled());
    }

    @Test
    public void mainActivityOffersTheUsersStatusesUnlessToldNotTo() {
        login(ANNA, ANNA_PASSWORD);
        // With CHECK_STATUS false the activity must not post notification 501; waiting for the
        // news adapter shows the activity has finished loading before the absence is checked.
        MainActivity quiet = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("CHECK_STATUS", false)).setup().get();
        waitFor("home list", () -> ((RecyclerView) quiet.findViewById(R.id.news_list)).getAdapter() != null);
        assertNull(notification(501));

        // A start without that flag asks again, and the status notification with its OK/KO actions
        // comes back.
        startMain(false);
        waitFor("status to answer", () -> notification(501) != null);
        assertEquals("KO", notification(501).actions[1].title.toString());
    }
}
