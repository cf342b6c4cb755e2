/*
 * Broadcast receiver with two paths, chosen in onReceive by the intent action. An OK or KO answer
 * from a status-check notification cancels that notification and reports the answer to the device
 * service; a KO answer also files an automatic support request and, once the server replies,
 * raises the events that start and lock tracking. Any other broadcast reads the last known fused
 * location and pushes it as a LocationState. The reply's alerts, support requests and user-status
 * checks then become notifications, and receipt of the alerts and support requests is confirmed
 * through sendNotification. notifyStatusCheck builds the OK/KO notifications whose action intents
 * come back to this receiver.
 */
package it.welvotor.tss.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import it.welvotor.tss.EventManager;
import it.welvotor.tss.R;
import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.activity.NotificationKeys;
import it.welvotor.tss.constants.InfoType;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.fragment.AlertDetailFragment;
import it.welvotor.tss.fragment.SupportFormDetailFragment;
import it.welvotor.tss.rest.api.DeviceServiceImpl;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.SupportServiceImpl;
import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.ConfirmValue;
import it.welvotor.tss.rest.api.model.LastStateResponse;
import it.welvotor.tss.rest.api.model.LocationState;
import it.welvotor.tss.rest.api.model.ReadConfirmation;
import it.welvotor.tss.rest.api.model.SupportReq;
import it.welvotor.tss.rest.api.model.SupportRequest;
import it.welvotor.tss.rest.api.model.UserStatus;
import it.welvotor.tss.rest.api.model.UserStatusNotification;
import it.welvotor.tss.rest.api.model.tracking.TrackingState;
import it.welvotor.tss.store.AppDatabase;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.UIUtil;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LastStateTimer extends BroadcastReceiver {

    /**
     * Both action names are set on the action intents in notifyStatusCheck and matched in
     * onReceive; only these two reach checkStatusAction.
     */
    public static final String ACTION_CHECK_STATUS_OK = "ACTION_CHECK_STATUS_OK";
    public static final String ACTION_CHECK_STATUS_KO = "ACTION_CHECK_STATUS_KO";
    public static final String TAG = "LastStateTimer";
    /**
     * Extra key carrying the item id as text; checkStatusAction parses it back as an int to cancel
     * the notification and as a long for the UserStatus.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * One channel is shared by alert, support-request and status-check notifications, and it is
     * created on API 26+ before each batch is posted.
     */
    public static final String CHANNEL_ID = "LastStateTimerChannelId";

    /**
     * Counts the answer as OK only for the exact OK action. It needs extras holding a numeric
     * NOTIFICATION_ID and a TYPE that names an InfoType constant, and it does nothing when the
     * intent has no extras.
     */
    private void checkStatusAction(Context context, Intent intent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        boolean statusOk = intent.getAction().equals(ACTION_CHECK_STATUS_OK);

        if (intent.getExtras() != null) {
            String notificationId = intent.getExtras().getString(NOTIFICATION_ID);
            // InfoType.valueOf throws if TYPE is missing or is not a constant name, so the TYPE
            // written by notifyStatusCheck must stay in step with the enum.
            InfoType infoType = InfoType.valueOf(intent.getExtras().getString(NotificationKeys.TYPE));

            Log.i(TAG, "checkStatusAction " + notificationId + "=" + statusOk + " infoType " + infoType);
            // Cancels under the same int id that notifyStatusCheck posted with, e.g. "42" removes
            // notification 42; the answer is cancelled before it is sent.
            notificationManager.cancel(Integer.parseInt(notificationId));

            UserStatus userStatus = new UserStatus(Long.parseLong(notificationId),
                    statusOk ? "OK" : "KO",
                    DeviceInfo.getCurrentInstance(context).getDeviceId());

            // The answer is fire-and-forget: the response and any failure are ignored, and because
            // the notification is already gone the user cannot answer again.
            DeviceServiceImpl.getInstance(context).sendUserStatus(userStatus).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });

            // A KO answer opens an automatic support request and locks tracking on
            if (!statusOk) {
                SupportRequest supportRequest = new SupportRequest();
                supportRequest.countryCode = UIUtil.getAlpha3ISO(context, MainActivity.getCurrentLocation());
                // The label is "Alert" only for ALERT items; every other InfoType, STATUS
                // included, is described as "UserStatus", followed by the item id.
                supportRequest.description = String.format(context.getString(R.string.message_automatic_support_request_from_push), infoType.equals(InfoType.ALERT) ? "Alert" : "UserStatus", notificationId);
                supportRequest.deviceId = DeviceInfo.getCurrentInstance(context).getDeviceId();
                supportRequest.timestamp = new Date();

                SupportServiceImpl.getInstance(context).add(supportRequest).enqueue(new Callback<TrackingState>() {
                    @Override
                    public void onResponse(Call<TrackingState> call, Response<TrackingState> response) {
                        // This runs on any HTTP reply, error statuses included, because a plain
                        // Retrofit Callback reaches onResponse for them; only a transport failure
                        // skips the start and lock events.
                        EventManager.trigger(WelvotorConstants.START_TRACKING, true);
                        EventManager.trigger(WelvotorConstants.LOCK_TRACKING, true);
                    }

                    @Override
                    public void onFailure(Call<TrackingState> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Posts an alert or a user status to answer, under the item's id, with OK and KO actions that
     * broadcast back here with NOTIFICATION_ID (the id as text) and TYPE (the InfoType name).
     */
    public static void notifyStatusCheck(Context context, long id, InfoType type, String title, String text, PendingIntent contentIntent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // On API 26+ a notification needs a channel, and creating an existing channel again only
        // refreshes its name, so calling this every time is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.label_alerts_home), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setAutoCancel(false);
        // The two action intents differ in their action, so they stay distinct PendingIntents even
        // though they share a request code.
        for (String action : new String[]{ACTION_CHECK_STATUS_OK, ACTION_CHECK_STATUS_KO}) {
            Intent intent = new Intent(context, LastStateTimer.class);
            intent.setAction(action);
            intent.putExtra(NOTIFICATION_ID, String.valueOf(id));
            intent.putExtra(NotificationKeys.TYPE, type.name());
            // The id as request code keeps one PendingIntent per item and action.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Icon 0 gives the action no icon; the label is the OK or KO string, matching the
            // action.
            builder.addAction(0, context.getString(action.equals(ACTION_CHECK_STATUS_OK) ? R.string.notification_status_ok : R.string.notification_status_ko), pendingIntent);
        }
        // Posting under an id that is already shown replaces that notification, which is how an
        // alert with checkStatus ends up as one notification carrying the buttons.
        notificationManager.notify((int) id, builder.build());
    }

    /**
     * Set from inside each location callback and handed to WelvotorCallback; the field lives on
     * the receiver instance that handles this broadcast.
     */
    private AppDatabase db;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action falls through to the location path, as does any action other than the two
        // answers.
        if (intent.getAction() != null && (intent.getAction().equals(ACTION_CHECK_STATUS_OK) || intent.getAction().equals(ACTION_CHECK_STATUS_KO))) {
            checkStatusAction(context, intent);
        } else {

            // The last location arrives asynchronously and can be null when the device has no
            // cached fix; in that case nothing is pushed and only a warning is logged.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    DeviceInfo deviceInfo = DeviceInfo.getCurrentInstance(context);
                    // Falls back to a fresh DeviceInfo when there is no current instance.
                    LocationState locationState = LocationState.from(location, deviceInfo == null ? new DeviceInfo(context, null) : deviceInfo, context);
                    // Expects the triggering intent to carry extras; DEVICE_UPDATE reads as false
                    // when the key is absent.
                    locationState.deviceUpdated = intent.getExtras().getBoolean(WelvotorConstants.DEVICE_UPDATE);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                    db = AppDatabase.getInstance(context);
                    DeviceServiceImpl.getInstance(context).pushLastState(locationState).enqueue(new WelvotorCallback<LastStateResponse>(context, db) {
                        @Override
                        protected void onResponse(LastStateResponse lastStateResponse) {
                            Log.i(getClass().getName()
                                    , "notification " + lastStateResponse
                            );

                            // With no notifications block nothing is posted or confirmed. When the
                            // block is present, the alerts, supportReqs and userStatus lists are
                            // iterated without checks, so each must be non-null.
                            if (lastStateResponse.notifications != null) {

                                // Alerts and support requests are confirmed in separate batches
                                // because sendNotification stamps one InfoType per call.
                                ReadConfirmation readConfirmation = new ReadConfirmation();
                                ReadConfirmation readConfirmationSupport = new ReadConfirmation();

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    int importance = NotificationManager.IMPORTANCE_HIGH;
                                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.label_alerts_home), importance);
                                    notificationManager.createNotificationChannel(channel);
                                }

                                // Each alert gets a notification that opens MainActivity on
                                // AlertDetailFragment with the alert's id and text.
                                for (Alert alert : lastStateResponse.notifications.alerts) {

                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra(NotificationKeys.ACTION, NotificationKeys.OPEN_FRAMENT);
                                    intent.putExtra(NotificationKeys.FRAMENT_NAME, AlertDetailFragment.IDENTIFY);
                                    intent.putExtra(NotificationKeys.ID, alert.id);
                                    intent.putExtra("text", alert.desc);
                                    // PendingIntent matching ignores extras, so a per-id action
                                    // keeps each alert's content intent from reusing another id's
                                    // extras.
                                    intent.setAction(context.getPackageName() + "." + alert.id);

                                    // FLAG_UPDATE_CURRENT refreshes the extras when an intent with
                                    // the same id and action already exists, e.g. an alert
                                    // delivered again with a new text.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, alert.id.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setContentTitle(alert.title)
                                            .setContentText(alert.desc)
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setContentIntent(pendingIntent)
                                            .setAutoCancel(false);
                                    notificationManager.notify(alert.id.intValue(), builder.build());
                                    // Boolean.TRUE.equals treats a null checkStatus as false. When
                                    // it is true, notifyStatusCheck reposts under the same int id,
                                    // replacing the notification above with one that keeps the
                                    // content intent and adds OK/KO buttons.
                                    if (Boolean.TRUE.equals(alert.checkStatus))
                                        notifyStatusCheck(context, alert.id, InfoType.ALERT, alert.title, alert.desc, pendingIntent);


                                    // Every alert shown is confirmed as read with value true,
                                    // whether or not it asks for a status check.
                                    ConfirmValue value = new ConfirmValue();
                                    value.id = alert.id.intValue();
                                    value.value =true;
                                    readConfirmation.confirmValueList.add(value);

                                }
                                // Sends one batched confirmation per poll, and only when at least
                                // one alert arrived.
                                if (lastStateResponse.notifications.alerts.size() > 0)
                                    sendNotification(context, readConfirmation, InfoType.ALERT);



                                // Support requests follow the same pattern as alerts, with a fixed
                                // title and SupportFormDetailFragment as the target screen.
                                for (SupportReq sReq : lastStateResponse.notifications.supportReqs) {

                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra(NotificationKeys.ACTION, NotificationKeys.OPEN_FRAMENT);
                                    intent.putExtra(NotificationKeys.FRAMENT_NAME, SupportFormDetailFragment.IDENTIFY);
                                    intent.putExtra(NotificationKeys.ID, sReq.id.longValue());
                                    intent.setAction(context.getPackageName() + "." + sReq.id);

                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, sReq.id.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setContentTitle(context.getString(R.string.label_support_notification))
                                            .setContentText(sReq.desc)
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setContentIntent(pendingIntent)
                                            .setAutoCancel(false);
                                    notificationManager.notify(sReq.id.intValue(), builder.build());


                                    ConfirmValue value = new ConfirmValue();
                                    value.id = sReq.id;
                                    value.value =true;
                                    readConfirmationSupport.infoType = InfoType.REQUEST;
                                    readConfirmationSupport.confirmValueList.add(value);

                                }
                                if (lastStateResponse.notifications.supportReqs.size() > 0)
                                    sendNotification(context, readConfirmationSupport, InfoType.REQUEST);

                                // User-status checks get only the OK/KO notification, with no
                                // content intent and no read confirmation; their answer goes back
                                // through checkStatusAction.
                                for (UserStatusNotification status : lastStateResponse.notifications.userStatus)
                                    notifyStatusCheck(context, status.id, InfoType.STATUS, status.title, status.desc, null);



                            }
                        }

                        @Override
                        public void onFailure(Call<LastStateResponse> call, Throwable t) {
                            // A transport failure is only logged; the location is not resent until
                            // the next broadcast.
                            Log.e(getClass().getName(), "Error", t);
                        }
                    });
                    // Runs right after enqueue, before any reply, so it logs what was sent rather
                    // than the outcome.
                    Log.d(TAG, "pushLastState " + new Gson().toJson(locationState));
                } else
                    Log.w(TAG, "warning pushLastState location null");
            });
        }
    }

    /**
     * Fills in the device id, device timestamp and the given InfoType, which overrides any type
     * already set, then posts the confirmation; the reply is only logged.
     */
    public void sendNotification(Context context, ReadConfirmation readConfirmation, InfoType infoType) {
        readConfirmation.deviceId = DeviceInfo.getCurrentInstance(context).getDeviceId();
        readConfirmation.timestamp = DeviceInfo.getCurrentInstance(context).getTimestamp();
        readConfirmation.infoType = infoType;
        DeviceServiceImpl.getInstance(context).pushNotified(readConfirmation).enqueue(new Callback<ConfigurationResponse>() {
            @Override
            public void onResponse(Call<ConfigurationResponse> call, Response<ConfigurationResponse> response) {
                // The body is null for non-2xx replies; either way it is only logged.
                ConfigurationResponse configurationResponse = response.body();
                Log.d(TAG, "response " + response);
                Log.d(TAG, "configuraion " + configurationResponse);
            }

            @Override
            public void onFailure(Call<ConfigurationResponse> call, Throwable t) {
                Log.d(TAG, "configuraion error" + t.getMessage());
            }
        });
    }

}
