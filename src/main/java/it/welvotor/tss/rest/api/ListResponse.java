/*
 * Server reply combining settings, exposed through ReceiveSettings, with alert, news and support
 * request lists.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.rest.api.model.News;
import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;
import it.welvotor.tss.rest.api.model.SupportReq;

import java.util.ArrayList;
import java.util.List;

public class ListResponse implements ReceiveSettings {

    @Expose
    @SerializedName("Settings")
    public Settings settings;

    /**
     * Every list starts empty and stays empty when its key is absent, but an explicit JSON null
     * replaces it with null.
     */
    @Expose
    @SerializedName("Alerts")
    public List<Alert> alerts = new ArrayList<>();

    @Expose
    @SerializedName("News")
    public List<News> news = new ArrayList<>();

    @Expose
    @SerializedName("Requests")
    public List<SupportReq> requests = new ArrayList<>();

    @Override
    public Settings getSettings() {
        return settings;
    }
}
