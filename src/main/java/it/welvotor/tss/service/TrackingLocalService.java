/*
 * Foreground service that records device positions. Each start checks location permission and the
 * stored configuration, then subscribes to fused location updates at the configured interval. A
 * fix that passes the accuracy filter is stored as a DevicePoint, and every fix triggers a
 * TRACKING_UPDATE broadcast to TrackingTimer. run() removes any earlier callback before
 * registering a new one, and onDestroy removes the current one.
 */
package it.welvotor.tss.service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;


import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.receiver.TrackingTimer;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.tracking.DevicePoint;
import it.welvotor.tss.store.AppDatabase;

public class TrackingLocalService extends BackgroundService {
  private static String TAG = "TrackingLocalService";

  private FusedLocationProviderClient providerClient;

  private LocationCallback callback;

  @Override
  public void onCreate() {
    // Passing true posts the foreground notification. This skips the database setup in
    // BackgroundService.onCreate, so run() takes the database itself.
    super.onCreate(true);
  }

  private void makeToast(String message) {
    Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    toast.show();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    makeToast("Start Tracking");
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // Updates are removed only if a client exists, which happens once run() has passed all its
    // checks.
    super.onDestroy();
    if (this.providerClient != null) {
      this.providerClient.removeLocationUpdates(this.callback);
      Log.d(TAG, "Stop Tracking");
      makeToast("Stop Tracking");
    }
  }

  /**
   * Replaces the base run(), so no worker thread or loop() is used. Looper.myLooper() below is the
   * looper of the thread calling run(), the main thread when called from onStartCommand, so
   * callbacks and their database inserts run there.
   */
  @Override
  protected void run() {
    // Returns silently on M and later when neither fine nor coarse location is granted. In that
    // case no subscription is made and the "Start Tracking" toast has already shown.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
      && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
      return;
    }

    AppDatabase database = AppDatabase.getInstance(getApplicationContext());

    ConfigurationResponse configurationResponse = database.configurationDao().get();

    // Without a stored configuration or its settings, run() returns before removing the earlier
    // callback, so any existing subscription stays active.
    if (configurationResponse == null || configurationResponse.settings == null)
      return;

    // A start command while tracking replaces the callback; the earlier one is removed first, so
    // each update is stored once.
    if (this.providerClient != null)
      this.providerClient.removeLocationUpdates(this.callback);
    this.callback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Only the newest location in each result is used, and older ones in a batch are dropped.
        Location location = locationResult.getLastLocation();

        // The comparison is strict: with a filter of 20, a fix accurate to 15 m is stored, while
        // one at 20 m or 35 m is not.
        Log.i(TAG, "Accuracy " + configurationResponse.settings.accuracyFilter + ":" + location.getAccuracy());
        // An accuracy filter of 0 disables filtering
        if (configurationResponse.settings.accuracyFilter == 0 || location.getAccuracy() < configurationResponse.settings.accuracyFilter) {
          // from is called twice, once to store and once to log, so the logged point is a separate
          // instance.
          database.trackingDao().insert(DevicePoint.from(location));
          Log.i(TAG, "Collect data " + DevicePoint.from(location));
        } else {
          Log.i(TAG, String.format("Data not collect because accuracyFilter %s > %s", configurationResponse.settings.accuracyFilter, location.getAccuracy()));
        }

        // The broadcast is sent for every fix, whether it was stored or not.
        Intent intent = new Intent(getApplicationContext(), TrackingTimer.class);
        intent.putExtra(WelvotorConstants.TRACKING_TYPE, WelvotorConstants.TRACKING_UPDATE);
        getApplicationContext().sendBroadcast(intent);
      }
    };

    LocationRequest locationRequest = LocationRequest.create();

    // Seconds are converted to milliseconds, so 30 s gives 30000 ms. The int product overflows
    // above 2,147,483 s. Setting the fastest interval to the same value keeps other apps' requests
    // from delivering fixes more often.
    locationRequest.setInterval(1000 * configurationResponse.settings.pointsIntervalSec);
    locationRequest.setFastestInterval(1000 * configurationResponse.settings.pointsIntervalSec);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    this.providerClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

    providerClient.requestLocationUpdates(locationRequest, this.callback, Looper.myLooper());
  }
}
