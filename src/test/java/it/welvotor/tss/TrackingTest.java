/*
 * Drives location tracking end to end under Robolectric. A user logs in, and the test reads and
 * sets TrackingTimer's static schedule fields by reflection. It simulates location fixes through
 * the shadow LocationManager, then checks the segments the backend recorded and the points left in
 * the local tracking table. The first test goes through the tracking button and
 * TrackingLocalService. The second calls TrackingTimer.onReceive directly with start and update
 * intents, to test the push schedule, the hourly reminder and a refused upload. Each tick depends
 * on the state the tick before it left, so their order within a test matters.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.Data;
import it.welvotor.tss.receiver.TrackingTimer;
import it.welvotor.tss.rest.api.model.tracking.DevicePoint;
import it.welvotor.tss.service.TrackingLocalService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class TrackingTest extends AppTestCase {
    /**
     * PUSH_INTERVAL is 300 000 ms, or 300 s, the amount the schedule assertions add to
     * nextPushTracking; HOUR is the least the reminder time must move forward by.
     */
    private static final long HOUR = 3_600_000, PUSH_INTERVAL = 300_000; // data.json trakingIntervalSec
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts the simulated fixes, so each one gets a later elapsed-realtime stamp than the one
     * before.
     */
    private int fixes;

    /**
     * TrackingTimer keeps its schedule in static fields, so the test reaches them by reflection
     * and makes them accessible; a renamed field fails here with NoSuchFieldException.
     */
    private static Field field(String name) throws Exception {
        Field field = TrackingTimer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String name) throws Exception {
        // A null receiver works only because the fields are static.
        return field(name).get(null);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }

    /**
     * Gives the first tracking the backend recorded, or null until a start has reached it; the
     * lock on the shared data keeps a request handled at the same time from changing the list
     * midway.
     */
    private Data.Tracking tracking() {
        synchronized (server.data()) {
            return server.data().trackings.isEmpty() ? null : server.data().trackings.get(0);
        }
    }

    private int segments() {
        synchronized (server.data()) {
            // Call this only once a tracking exists: with none, tracking() gives null and this
            // line throws.
            return tracking().segments.size();
        }
    }

    private void fix(double latitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(9.19);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(++fixes * 60_000_000_000L); // a minute apart: past the 30 s interval
        // The shadow hands the fix to the LocationManager's registered listeners; the first fix is
        // stamped 60 s, the second 120 s.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** What TrackingLocalService sends after each location update, or MainActivity to start and stop. */
    private void tick(String type) {
        // onReceive runs on the test thread, so an assertion right after a tick sees the schedule
        // fields as that tick left them.
        new TrackingTimer().onReceive(app, new Intent(app, TrackingTimer.class).putExtra("TRACKING_TYPE", type));
    }

    /** Until the server's answer to the start has given TrackingTimer its trackingId. */
    private static void waitForTrackingId() {
        waitFor("tracking id", () -> {
            try {
                return get("trackingId") != null;
            } catch (Exception e) {
                // The condition cannot throw the checked reflection exceptions, so they fail the
                // test as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    private Notification reminder() {
        // Gives null until a notification with id 1234 has been posted; the id has to be the one
        // TrackingTimer posts its reminder under.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
    }

    @Test
    public void trackingButtonStartsTrackingThatStoresAccuratePointsUploadsThemAndStops() throws Exception {
        MainActivity main = login(ANNA, ANNA_PASSWORD);
        main.findViewById(R.id.tracking_button).performClick();
        waitFor("tracking started", () -> tracking() != null);
        // The click must have started TrackingLocalService, and its intent is reused below to run
        // the service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingLocalService.class.getName(), started.getComponent().getClassName());
        // a second start command while tracking: each fix is still stored once
        Robolectric.buildService(TrackingLocalService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        // Segments can be sent only once TrackingTimer holds the id from the start reply.
        waitForTrackingId();

        set("nextPushTracking", 0L); // the next segment is due
        // Only this 10 m fix passes the filter, and the point checked below must carry its
        // latitude.
        fix(45.46, 10);
        fix(46.0, 80); // less accurate than the 50 m filter
        waitFor("segment uploaded", () -> segments() == 1);
        JsonObject point = tracking().segments.get(0).getAsJsonArray("Points").get(0).getAsJsonObject();
        // The count of one covers both the filtered 80 m fix and the second start command.
        assertEquals(1, tracking().segments.get(0).getAsJsonArray("Points").size());
        assertEquals(45.46, point.get("Latitude").getAsDouble(), 1e-9);
        // Sent points leave the local table once the upload is accepted.
        waitFor("points cleared once sent", () -> db().trackingDao().getAll().isEmpty());

        main.findViewById(R.id.tracking_button).performClick();
        waitFor("tracking stopped", () -> {
            synchronized (server.data()) {
                return tracking().stop != null;
            }
        });
        // The stop names the tracking by its RefId, and the backend keeps the stop body on that
        // tracking.
        assertEquals(tracking().id, tracking().stop.get("RefId").getAsInt());
        assertEquals(TrackingLocalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void segmentsGoOutOnScheduleTheReminderHourlyAndRefusedUploadsKeepTheirPoints() throws Exception {
        login(ANNA, ANNA_PASSWORD);
        set("nextPushTracking", 0L);
        // There is a stored point and the schedule is due, yet an update before any start must
        // leave nextPushTracking at 0.
        db().trackingDao().insert(point());
        tick("TRACKING_UPDATE"); // before the start: ignored
        assertEquals(0L, get("nextPushTracking"));

        long before = System.currentTimeMillis();
        tick("TRACKING_START");
        long next = (long) get("nextPushTracking");
        // Start schedules the first push one interval ahead, somewhere between before + 300 000
        // and now + 300 000 ms.
        assertTrue(next >= before + PUSH_INTERVAL && next <= System.currentTimeMillis() + PUSH_INTERVAL);
        waitForTrackingId();
        tick("TRACKING_UPDATE"); // not due yet
        assertEquals(next, get("nextPushTracking"));

        long due = System.currentTimeMillis() - 1000;
        set("nextPushTracking", due);
        tick("TRACKING_UPDATE"); // on time: the cadence is kept
        // Example: due = t − 1000 gives t + 299 000, which is the old slot plus one interval, not
        // now plus one.
        assertEquals(due + PUSH_INTERVAL, get("nextPushTracking"));
        // the reply waits on the main looper, which only the test runs, while a new point is stored
        for (long end = System.currentTimeMillis() + 15000; segments() == 0 && System.currentTimeMillis() < end; ) {
            // The loop sleeps instead of calling waitFor, so the queued reply is not handled
            // before the next point is inserted.
            Thread.sleep(20);
        }
        db().trackingDao().insert(point());
        waitFor("reply", () -> ShadowLog.getLogsForTag("Tracking_Timer").stream()
                .anyMatch(log -> log.msg.equals("Clean collect data")));
        assertEquals("the point stored meanwhile stays", 1, db().trackingDao().getAll().size());

        set("nextPushTracking", System.currentTimeMillis() - PUSH_INTERVAL - 1000);
        before = System.currentTimeMillis();
        tick("TRACKING_UPDATE"); // after a gap: from now
        // Here due + interval would already be a second past, so the next push is counted from now
        // instead.
        assertTrue((long) get("nextPushTracking") >= before + PUSH_INTERVAL);
        waitFor("second segment", () -> segments() == 2);
        // The reminder time has not come yet, so nothing is posted.
        assertNull(reminder());

        waitFor("points cleared", () -> db().trackingDao().getAll().isEmpty());
        set("nextPushTracking", 0L);
        set("nextNotificationTracking", System.currentTimeMillis() - 1);
        set("startTracking", System.currentTimeMillis() - (2 * 60 + 5) * 60_000L);
        before = System.currentTimeMillis();
        tick("TRACKING_UPDATE"); // due with no points: nothing sent, the reminder goes off
        // With no points, nextPushTracking is not advanced.
        assertEquals(0L, get("nextPushTracking"));
        // A startTracking 125 minutes back is shown as 2 h 5 min.
        assertEquals(app.getString(R.string.label_active_tracking_time, "2 h 5 min"),
                reminder().extras.getString(Notification.EXTRA_TEXT));
        // The next reminder is at least an hour after this tick.
        assertTrue((long) get("nextNotificationTracking") >= before + HOUR);

        set("trackingId", 999_999); // a tracking the server does not know
        db().trackingDao().insert(point());
        tick("TRACKING_UPDATE");
        waitFor("refused upload", () -> ShadowLog.getLogsForTag("Tracking_Timer").stream()
                .anyMatch(log -> log.msg.startsWith("Error on tracking update")));
        // The backend answers the unknown id with 404; the point stays in the table and no third
        // segment is recorded.
        assertEquals(1, db().trackingDao().getAll().size());
        assertEquals(2, segments());
    }

    /**
     * Builds a point with only a position, as DevicePoint.from makes it from a bare GPS Location.
     */
    private static DevicePoint point() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.46);
        location.setLongitude(9.19);
        return DevicePoint.from(location);
    }
}
