/*
 * Gson maps each permission string, such as "View Alerts", onto one of these constants.
 * BaseFragment.hasPermission passes them on to the host activity to check what the user may do.
 */
package it.welvotor.tss.constants;

import com.google.gson.annotations.SerializedName;

public enum Claim {
    @SerializedName("Create Support Requests")
    CREATE_SUPPORT_REQUESTS,
    @SerializedName("Execute Trackings")
    EXECUTE_TRACKINGS,
    @SerializedName("View Support Requests")
    VIEW_SUPPORT_REQUESTS,
    @SerializedName("View Country Reports")
    VIEW_COUNTRY_REPORTS,
    @SerializedName("View Alerts")
    VIEW_ALERTS,
    @SerializedName("View Trips")
    VIEW_TRIPS,
    @SerializedName("Attend Courses")
    ATTEND_COURSES,
    @SerializedName("View Chat")
    VIEW_CHAT,
    @SerializedName("View News")
    VIEW_NEWS;

}
