/*
 * Shows the splash layout for one second, then opens MainActivity with a flag saying whether login
 * is needed, and finishes itself. Before that it subscribes to the alert messaging topic and
 * enables Crashlytics, tagging reports with the stored user's name. Login is requested when there
 * is no stored user or access token, or no stored configuration with settings.
 */
package it.welvotor.tss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import it.welvotor.tss.BuildConfig;
import it.welvotor.tss.R;
import it.welvotor.tss.model.User;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;

public class SplashScreen extends BaseAppCompatActivity {
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private static String TAG = "SplashScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //forzo l'iscrizione al nodo di gestione degli alert
        FirebaseMessaging.getInstance().subscribeToTopic(BuildConfig.TOPIC_ALERT)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "Subscribed to: " + BuildConfig.TOPIC_ALERT);
                    }
                });

        // The user and configuration are read once here and captured by the delayed callback, so
        // changes made during the delay are not seen.
        User user = db.userDao().getUser();
        String accessToken = user != null ? user.getAccessToken() : null;
        ConfigurationResponse config = db.configurationDao().get();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        if (user != null)
            crashlytics.setUserId(user.userName);

        // Handler() with no argument uses the current thread's looper, which in onCreate is the
        // main one.
        new Handler().postDelayed(() -> {
            boolean requestLogin = accessToken == null || config == null || config.settings == null;
            Intent it = new Intent(SplashScreen.this, MainActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra(MainActivity.REQUEST_LOGIN, requestLogin);
            startActivity(it);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }, SPLASH_DISPLAY_LENGTH);
    }
}
