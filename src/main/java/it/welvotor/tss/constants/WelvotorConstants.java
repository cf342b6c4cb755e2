/*
 * Collects app-wide values in an interface, so every field is implicitly public, static and final.
 * These are the database name, service addresses, the password grant type, shared date formats,
 * default filter values and string keys.
 */
package it.welvotor.tss.constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface WelvotorConstants {

    String DB_NAME = "welvotor_db";
    String BASE_URL = "https://api.company.example/";
    String RESET_PASSWORD = "https://web.company.example/Account/ForgotPassword";
    String GRANT_TYPE = "password";

    /**
     * These SimpleDateFormat instances are shared by all callers and keep mutable state without
     * synchronization, so each must be used from one thread at a time. The display patterns use
     * Italian month names.
     */
    DateFormat detailSupportFragmentDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ITALIAN);
    DateFormat detailFragmentDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ITALIAN);
    DateFormat hoursFormat = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
    DateFormat alertsFragmentFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ITALIAN);
    /**
     * Uses Locale.US with a literal T in its layout; DEFAULT_REPORTS_DATE follows this same
     * layout.
     */
    DateFormat inputPattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Matches the hours of DateFrom.LAST_24_HOURS, whose value is the string "-24".
     */
    int DEFAULT_ALERTS_HOUR_FILTER = -24;
    String DEFAULT_REPORTS_DATE = "0001-01-01T00:00:00";

    String TRACKING_START = "TRACKING_START";
    String TRACKING_UPDATE = "TRACKING_UPDATE";
    String TRACKING_STOP = "TRACKING_STOP";

    String START_TRACKING = "START_TRACKING";
    String LOGOUT_STOP_TRACKING = "LOGOUT_STOP_TRACKING";
    String TRACKING = "TRACKING";
    String DEVICE_UPDATE = "DEVICE_UPDATE";
    String REPORTS_UPDATE_DATE = "REPORTS_UPDATE_DATE";
    String CHECK_STATUS = "CHECK_STATUS";
    String ALREADY_CHECK_ROOTED = "ALREADY_CHECK_ROOTED";
    String TRAVEL_STATE_LOCALZIZZATION = "TRAVEL_STATE_LOCALZIZZATION";
    String USERSTATUS_DETAIL_IDENTITY = "UserStatusDetailFragment";
    String LANGUAGE_CODE = "LANGUAGE_CODE";
    String TRACKING_TYPE = "TRACKING_TYPE";
    String LOCK_TRACKING = "LOCK_TRACKING";
    /**
     * Triggered by the host with the server's reply once a travel step it sent is stored.
     */
    String TRAVEL_STATE_UPDATED = "TRAVEL_STATE_UPDATED";

    String NOTIFICATION_CHANNEL_ID = "welvotor_notification_channel";

    int FRAGMENT_FILTER_REQUEST = 0;

}
