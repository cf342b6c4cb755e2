/*
 * Groups the alert, user-status and support-request lists. Each starts empty, so when Gson builds
 * this with the no-arg constructor, a key missing from the JSON leaves an empty list.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Notifications {
    @Expose
    @SerializedName("Alerts")
    public List<Alert> alerts = new ArrayList<>();

    @Expose
    @SerializedName("UserStatus")
    public List<UserStatusNotification> userStatus = new ArrayList<>();

    @Expose
    @SerializedName("SupportReqs")
    public List<SupportReq> supportReqs = new ArrayList<>();

}
