/*
 * Base for started, unbound Android services that call loop() over and over on a worker thread
 * until the service is destroyed. On Android O and later it can also post a foreground
 * notification. The no-argument onCreate opens the shared database, while a subclass that calls
 * onCreate(true) gets only the notification and no db. onStartCommand then calls run(), which
 * subclasses may replace. The volatile isRunning flag, cleared in onDestroy, is the only state the
 * worker threads and the main thread share.
 */
package it.welvotor.tss.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.store.AppDatabase;

import java.util.Random;

public abstract class BackgroundService extends Service {
  private static final String TAG = "BackgroundService";
  // Written on the main thread and read by the workers.
  private volatile boolean isRunning = true;

  protected AppDatabase db;

  @Override
  public void onCreate() {
    this.onCreate(false);
    // The shared database: with destructive fallback, a schema version change that has no
    // migration wipes the stored data.
    db = AppDatabase.getInstance(getApplicationContext());
  }

  /**
   * The Boolean is unboxed, so passing null throws a NullPointerException before the notification
   * check.
   */
  public void onCreate(Boolean setNotification) {
    super.onCreate();
    if (setNotification)
      startForegroundNotification();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Each start command calls run() again, so in this base class every start adds one more worker
    // thread calling loop().
    run();
    // The default Service result asks the system to recreate the service if it is killed.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    isRunning = false;
    super.onDestroy();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, not bound.
    return null;
  }

  protected void run() {
    try {
      // Calls loop() repeatedly on a worker thread until the service is destroyed
      Runnable r = () -> {
        while (this.isRunning)
          this.loop();
      };
      new Thread(r).start();
    } catch (Exception error) {
      Log.e(TAG, "Errore nel running del servizio ", error);
    }
  }

  /**
   * Empty by default. With no pause between calls, the worker repeats it as fast as it returns.
   */
  protected void loop() {
  }

  protected void startForegroundNotification() {
    // Below O no notification is posted, and the service is not moved to the foreground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Random randomGenerator = new Random();
      // A random non-negative id, so each start posts under a new id.
      int notificationId = randomGenerator.nextInt(Integer.MAX_VALUE);

      String channel = WelvotorConstants.NOTIFICATION_CHANNEL_ID;

      String channelName = "Tracking Channel";

      NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT);

      NotificationManager notificationManager = getSystemService(NotificationManager.class);

      // Creating a channel whose id already exists adds no second channel, so repeated starts
      // reuse it.
      notificationManager.createNotificationChannel(notificationChannel);

      Notification.Builder notification = new Notification.Builder(getApplicationContext(), channel);

      notification.setAutoCancel(true);

      startForeground(notificationId, notification.build());
    }
  }
}
