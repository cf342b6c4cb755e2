/*
 * Gathers a snapshot of device and app facts, plus a push token that arrives later, and keeps the
 * most recently built snapshot as a shared instance. The constructor reads the build data, root
 * state and Android ID at once. It also starts an asynchronous Firebase instance ID request that
 * fills deviceToken when it completes, and it registers itself as the shared instance.
 * getCurrentInstance builds one with no user ID only when none exists. setInstance and
 * setDeviceToken replace the instance or the token afterwards.
 */
package it.welvotor.tss.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jaredrummler.android.device.DeviceName;

import java.util.Date;
import it.welvotor.tss.BuildConfig;

public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    private static DeviceInfo instance;

    /**
     * Returns the last DeviceInfo constructed or set, which may carry a user ID. A new one is
     * built only when none exists yet.
     */
    public static DeviceInfo getCurrentInstance(Context context) {
        if (instance == null)
            instance = new DeviceInfo(context, null);

        return instance;
    }

    final private String vendor;
    private final String model;
    private final String os;
    private final String osVersion;
    private final String appVersion;
    private final int rootState;
    private final String userId;
    private final String deviceId;
    private final Date timestamp;
    /**
     * Not final, because the Firebase callback or setDeviceToken writes it after construction. It
     * stays null until either one runs.
     */
    private String deviceToken;

    public DeviceInfo(Context context, String userId) {

        final DeviceInfo self = this;

        // The listener runs after the constructor returns. On failure it only logs a warning and
        // leaves the token unchanged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                self.deviceToken = token;

                Log.d(TAG, "deviceToken received");
            }
        });


        vendor = Build.MANUFACTURER;
        model = DeviceName.getDeviceName();
        os = getFullOs();
        osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // The version name and version code joined by a space.
        appVersion = BuildConfig.VERSION_NAME + " " + BuildConfig.VERSION_CODE;
        // 1 when rooted, otherwise 0.
        rootState = RootUtil.isRooted() ? 1 : 0;
        this.userId = userId;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        timestamp = new Date();
        // Every constructed instance replaces the shared one, so getCurrentInstance returns this
        // object from then on.
        DeviceInfo.instance = this;
    }

    /**
     * Joins the release and the SDK level: release 10 at SDK 29 gives "Android |10|29", with a
     * space only before the first bar.
     */
    private static String getFullOs() {
        return "Android" +
                " |" +
                Build.VERSION.RELEASE +
                "|" +
                Build.VERSION.SDK_INT;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getRootState() {
        return rootState;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


    public static void setInstance(DeviceInfo instance) {
        DeviceInfo.instance = instance;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "vendor='" + vendor + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", rootState=" + rootState +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", timestamp=" + timestamp +
                ", deviceToken='" + deviceToken + '\'' +
                '}';
    }
}
