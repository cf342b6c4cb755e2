/*
 * Base Retrofit callback that turns each reply into one subclass hook, onResponse or onFailure,
 * always followed by onComplete. A 200 reply first has any Settings saved into the stored
 * configuration; other codes are parsed into an ErrorResponse, with 401 also firing a logout event
 * and 403 showing a dialog.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import it.welvotor.tss.EventManager;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.receiver.LastStateTimer;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;
import it.welvotor.tss.store.AppDatabase;

import java.net.HttpURLConnection;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class WelvotorCallback<T extends ReceiveSettings> implements Callback<T> {
    private static final String TAG = "WelvotorCallback";
    private Context context;
    private AppDatabase database;

    public WelvotorCallback(Context context, AppDatabase database) {
        this.database = database;
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any code other than 200 takes the error path, including other 2xx codes.
        if (response.code()!=HttpURLConnection.HTTP_OK) {
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                EventManager.trigger("logout");
            } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage("Unauthorized")
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
            // Starting from an empty ErrorResponse means a missing or unparsable error body still
            // ends in onFailure, with the exception message as the description.
            ErrorResponse err = new ErrorResponse();
            try {
                err = ErrorResponse.from(response.errorBody().string());
            } catch (Exception e) {
                Log.e(TAG, "error", e);
                err.errorDescription = e.getMessage();
            }
            onFailure(err);
        } else {
            // Settings are saved before onResponse runs, so code started from the subclass hook
            // already finds them stored.
            Settings settings = response.body().getSettings();
            if (settings != null) {
                ConfigurationResponse config = database.configurationDao().get();
                config.settings = settings;
                // Stamps the time these settings reached the device.
                config.settings.deviceUpdate = new Date();
                database.configurationDao().insert(config);
                context.sendBroadcast(new Intent(context, LastStateTimer.class).putExtra(WelvotorConstants.DEVICE_UPDATE, true));
            }
            onResponse(response.body());
        }
        // Runs after both branches, so onComplete follows exactly one of onResponse or onFailure.
        onComplete();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "Error on response", t);
        ErrorResponse err = new ErrorResponse();
        // Network or conversion failures carry no server message, so message is empty and
        // errorDescription holds the throwable's text.
        err.message = "";
        err.errorDescription = t.getMessage();
        onFailure(err);
        onComplete();
    }

    protected abstract void onResponse(T response);

    /**
     * Empty by default; subclasses override onFailure and onComplete only when they need them.
     */
    protected void onFailure(ErrorResponse err) {
    }

    protected void onComplete() {

    }
}
