/*
 * Broadcast receiver that drives one tracking session through the TRACKING_TYPE extra: start,
 * update or stop. Each broadcast gets a new receiver instance, so the session lives in static
 * fields: the device id, the server's trackingId, the next push time, the next hourly-notice time
 * and the start time. Updates do nothing until start's reply has stored a trackingId. When a push
 * is due, an update uploads the buffered DevicePoints as a TrackingSegment and deletes them only
 * after success, and it posts an hourly notice of elapsed tracking time. Stop sends a final
 * location and, on success, clears the trackingId and every buffered point.
 */
package it.welvotor.tss.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.welvotor.tss.EventManager;
import it.welvotor.tss.R;
import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.ApiTracking;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.rest.api.model.Settings;
import it.welvotor.tss.rest.api.model.TrackingSegment;
import it.welvotor.tss.rest.api.model.tracking.BaseLocalization;
import it.welvotor.tss.rest.api.model.tracking.DevicePoint;
import it.welvotor.tss.rest.api.model.tracking.TrackingState;
import it.welvotor.tss.store.AppDatabase;
import it.welvotor.tss.util.DeviceInfo;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class TrackingTimer extends BroadcastReceiver {

    /**
     * Set only by start; before that getBaseLocalization and update send a null device id.
     */
    private static String deviceId;
    private static final String TAG = "Tracking_Timer";
    /**
     * Null until start's reply arrives, and cleared again by a successful stop; update runs only
     * while it is set.
     */
    private static Integer trackingId;

    /**
     * -1 lies in the past, so the first due check passes at once; start replaces it with now plus
     * one interval.
     */
    private static long nextPushTracking = -1;
    private static long nextNotificationTracking = -1;
    /**
     * -1 means no running start time; a failed start resets it to -1.
     */
    private static long startTracking = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        AppDatabase db = AppDatabase.getInstance(context);
        // The extra must be present, since switching on a null String throws NullPointerException;
        // unrecognised values do nothing.
        switch (intent.getStringExtra(WelvotorConstants.TRACKING_TYPE)) {
            case WelvotorConstants.TRACKING_START:
                start(db, context);
                break;
            case WelvotorConstants.TRACKING_UPDATE:
                if (trackingId != null)
                    update(db, context);
                break;
            case WelvotorConstants.TRACKING_STOP:
                stop(db, context);
                break;
        }
    }

    private void stop(AppDatabase db, Context context) {
        // getBaseLocalization sets refId to 0, which is overwritten here with the current
        // trackingId.
        BaseLocalization baseLocalization = getBaseLocalization();
        baseLocalization.refId = trackingId;
        ApiTracking.getInstance(context).stop(baseLocalization).enqueue(new WelvotorCallback<TrackingState>(context, db) {
            @Override
            protected void onResponse(TrackingState response) {
                // Clearing the id makes later update broadcasts no-ops, and the delete empties the
                // whole point buffer.
                trackingId = null;
                db.trackingDao().delete();
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse) {
                super.onFailure(errorResponse);
                Log.i(TAG, "Error on tracking stop" + errorResponse);
            }

            @Override
            protected void onComplete() {
                EventManager.trigger(WelvotorConstants.LOGOUT_STOP_TRACKING);
            }
        });
        Log.i(TAG, "push baseLocalization:" + baseLocalization);
    }

    private void update(AppDatabase db, Context context) {
        try {
            // Broadcasts that arrive before the due time return at once, so the push cadence
            // follows the configured interval rather than the broadcast rate.
            if (nextPushTracking <= System.currentTimeMillis()) {
                List<DevicePoint> devicePointList = db.trackingDao().getAll();
                // The hourly notice is checked only on due ticks, so it can appear up to one push
                // interval after its hour has passed.
                checkNotificationTimer(context);

                if (trackingId != null && devicePointList != null && devicePointList.size() > 0) {
                    // The schedule moves forward before sending, so a failed upload waits a full
                    // interval while its points stay buffered.
                    updateNextPushTracking(db);
                    // Needs a stored configuration with settings; a missing one throws and lands
                    // in the catch below.
                    Settings settings = db.configurationDao().get().settings;
                    TrackingSegment ts = new TrackingSegment();
                    ts.trackingId = trackingId;
                    ts.accuracyFilter = settings.accuracyFilter;
                    ts.pointsIntervalSec = settings.pointsIntervalSec;
                    ts.trakingIntervalSec = settings.trakingIntervalSec;
                    ts.timeStamp = new Date();
                    ts.points = devicePointList;
                    ts.deviceId = deviceId;
                    ApiTracking.getInstance(context).update(ts).enqueue(new WelvotorCallback<TrackingState>(context, db) {
                        @Override
                        protected void onResponse(TrackingState response) {
                            Log.i(TAG, "Clean collect data");
                            // The points sent leave the local buffer only after a successful
                            // upload; points stored meanwhile stay. On failure the points stay and
                            // go out with the next segment.
                            db.trackingDao().delete(devicePointList);
                            // A requestId in the reply locks tracking; its absence unlocks it, so
                            // each successful upload resets the lock state.
                            if (response.requestId != null) {
                                Log.i(TAG, "Found requestId:" + response.requestId);
                                EventManager.trigger(WelvotorConstants.LOCK_TRACKING, true);
                            } else
                                EventManager.trigger(WelvotorConstants.LOCK_TRACKING, false);

                        }

                        @Override
                        protected void onFailure(ErrorResponse errorResponse) {
                            super.onFailure(errorResponse);
                            Log.i(TAG, "Error on tracking update" + errorResponse);
                        }

                    });
                    Log.i(TAG, "Push trackingSegment:" + ts);
                } else {
                    Log.i(TAG, "No data collected");
                }
            }
        } catch (Exception e) {
            // Any exception on this path is reported to Firebase Analytics as
            // ERROR_tracking_timer_update with its message, then swallowed so the receiver does
            // not crash.
            Bundle bundle = new Bundle();
            bundle.putString("error", e.getMessage());
            FirebaseAnalytics.getInstance(context).logEvent("ERROR_tracking_timer_update", bundle);
        }
    }

    /**
     * The start time and both schedules are set before the server replies, so the first hourly
     * notice comes one hour after start.
     */
    private void start(AppDatabase db, Context context) {
        deviceId = DeviceInfo.getCurrentInstance(context).getDeviceId();
        BaseLocalization baseLocalization = getBaseLocalization();
        startTracking = System.currentTimeMillis();
        updateNextTime();
        // Because nextPushTracking still holds -1 or an old value, this lands on now plus one
        // interval: with 30 s, the first upload is due 30 s after start.
        updateNextPushTracking(db);

        ApiTracking.getInstance(context).start(baseLocalization).enqueue(new WelvotorCallback<TrackingState>(context, db) {
            @Override
            protected void onResponse(TrackingState response) {
                trackingId = response.trackingId;
                if (response.requestId != null)
                    EventManager.trigger(WelvotorConstants.LOCK_TRACKING, true);
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse) {
                super.onFailure(errorResponse);
                Log.i(TAG, "Error on tracking start" + errorResponse);
                // On failure only the start time is reset and tracking is reported off; trackingId
                // keeps its previous value.
                startTracking = -1;
                EventManager.trigger(WelvotorConstants.TRACKING, false);
            }
        });
        Log.i(TAG, "push baseLocalization:" + baseLocalization);
    }

    private void updateNextTime() {
        // One hour in milliseconds (3,600,000) from now.
        nextNotificationTracking = System.currentTimeMillis() + 1000 * 60 * 60;
    }

    private void updateNextPushTracking(AppDatabase db) {
        // 1000L forces long arithmetic for the millisecond interval.
        long interval = 1000L * db.configurationDao().get().settings.trakingIntervalSec;
        // Keeps a steady cadence by stepping from the last due time while that step is still ahead
        // of now, and otherwise restarting from now. With a 60 s interval and a due time of 100 s:
        // a call at 105 s gives 160 s, and a call at 200 s gives 260 s.
        if (nextPushTracking + interval > System.currentTimeMillis())
            nextPushTracking = nextPushTracking + interval;
        else
            nextPushTracking = System.currentTimeMillis() + interval;
    }

    private void checkNotificationTimer(Context context) {
        if (nextNotificationTracking <= System.currentTimeMillis()) {
            updateNextTime();

            DateTime start = new DateTime(startTracking);
            DateTime end = new DateTime();
            Period p = new Period(start, end);
            // Prints hours and minutes with localised suffixes, e.g. 1 h 25 min as "1" plus the
            // hours label, then "25" plus the minutes label.
            PeriodFormatter formatter = new PeriodFormatterBuilder()
                    .appendHours()
                    .appendSuffix(context.getString(R.string.label_hours))
                    .appendMinutes()
                    .appendSuffix(context.getString(R.string.label_minutes))
                    .toFormatter();

            String formatted = formatter.print(p);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(WelvotorConstants.NOTIFICATION_CHANNEL_ID, context.getString(R.string.label_tracking_home), importance);
                notificationManager.createNotificationChannel(channel);
            }
            // Request code 0 and the fixed id 1234 mean that each hourly notice replaces the
            // previous one instead of stacking.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager.notify(1234, new NotificationCompat.Builder(context, WelvotorConstants.NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(context.getString(R.string.label_services_availability_warning))
                    .setContentText(String.format(context.getString(R.string.label_active_tracking_time), formatted))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .build());
        }
    }

    /**
     * Latitude and longitude are filled only when MainActivity has a current location, and keep
     * their defaults otherwise; refId is 0 unless the caller overwrites it, as stop does.
     */
    public BaseLocalization getBaseLocalization() {
        BaseLocalization baseLocalization = new BaseLocalization();
        Location currentLocation = MainActivity.getCurrentLocation();
        if (currentLocation != null) {
            baseLocalization.latitude = currentLocation.getLatitude();
            baseLocalization.longitude = currentLocation.getLongitude();
        }

        baseLocalization.refId = 0;
        baseLocalization.deviceId = deviceId;
        baseLocalization.timeStamp = new Date();
        return baseLocalization;
    }
}
