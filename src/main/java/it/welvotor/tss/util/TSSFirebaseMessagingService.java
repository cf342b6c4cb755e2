/*
 * Handles Firebase push events. Every incoming message pokes the LastStateTimer receiver and, when
 * the app is in the foreground, brings up MainActivity. A new registration token is sent to the
 * server with the device info only if a logged-in user is stored, and the configuration that comes
 * back is saved in the app database.
 */
package it.welvotor.tss.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;


import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.model.User;
import it.welvotor.tss.receiver.LastStateTimer;
import it.welvotor.tss.rest.api.DeviceServiceImpl;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.store.AppDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TSSFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "TSSFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // messaggio non vuoto
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Recived push notification title:" + remoteMessage.getNotification().getTitle() + " message:" + remoteMessage.getNotification().getBody());
        }

        // controllo data
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Sent for every message, whatever its notification or data, with DEVICE_UPDATE set to
        // false.
        getApplicationContext().sendBroadcast(new Intent(getApplicationContext(), LastStateTimer.class).putExtra(WelvotorConstants.DEVICE_UPDATE, false));

        // se l'app è in foreground, riapre MainActivity
        boolean isAppInBackground = MainActivity.isAppIsInBackground(getApplicationContext());
        if (!isAppInBackground) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            // CHECK_STATUS is passed as false.
            getApplicationContext().startActivity(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(WelvotorConstants.CHECK_STATUS,false));
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token received");
        // The shared database, which allows main-thread queries: getUser runs synchronously here.
        AppDatabase db = AppDatabase.getInstance(getApplicationContext());

        // se l'utente è autenticato, invia le info del dispositivo con il nuovo token
        User user = db.userDao().getUser();

        // A user counts as logged in only with both a token type and an access token. Otherwise
        // the new token is not sent here.
        if(user != null && !TextUtils.isEmpty(user.getTokenType()) && !TextUtils.isEmpty(user.getAccessToken())){
            DeviceInfo deviceInfo = DeviceInfo.getCurrentInstance(getApplicationContext());
            // Updating the shared instance also makes the token visible to later readers of the
            // device info.
            deviceInfo.setDeviceToken(refreshedToken);
            // The call runs asynchronously, so onNewToken returns before any response arrives.
            DeviceServiceImpl.getInstance(getApplicationContext())
                    .pushDeviceInfo(deviceInfo).enqueue(new Callback<ConfigurationResponse>() {
                @Override
                public void onResponse(Call<ConfigurationResponse> call, Response<ConfigurationResponse> response) {
                    // salva la nuova configurazione
                    ConfigurationResponse configuration = response.body();
                    // The body is null for an unsuccessful HTTP response, so nothing is stored in
                    // that case.
                    if (configuration != null) {
                        db.configurationDao().insert(configuration);
                    }
                }

                // Network failures are ignored, and the token is not resent from here.
                @Override
                public void onFailure(Call<ConfigurationResponse> call, Throwable t) {

                }
            });
        }
    }
}
