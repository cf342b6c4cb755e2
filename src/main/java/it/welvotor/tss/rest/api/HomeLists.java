/*
 * Server reply carrying settings, exposed through ReceiveSettings, together with alert and news
 * lists.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.rest.api.model.News;
import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;

import java.util.ArrayList;
import java.util.List;

public class HomeLists implements ReceiveSettings {

    @Expose
    @SerializedName("Settings")
    public Settings settings;

    /**
     * Both lists start empty, so a missing key yields an empty list, while an explicit JSON null
     * yields null.
     */
    @Expose
    @SerializedName("Alerts")
    public List<Alert> alerts = new ArrayList<>();

    @Expose
    @SerializedName("News")
    public List<News> news = new ArrayList<>();

    @Override
    public Settings getSettings() {
        return settings;
    }
}
