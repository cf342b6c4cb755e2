/*
 * Reply that pairs a Settings block with a Notifications bundle; getSettings returns the former.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastStateResponse implements ReceiveSettings {

    @Expose
    @SerializedName("Settings")
    public Settings settings;

    @Expose
    @SerializedName("Notifications")
    public Notifications notifications;

    @Override
    public Settings getSettings() {
        return settings;
    }
}
