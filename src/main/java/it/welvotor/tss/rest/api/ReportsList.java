package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Response for the reports list. It carries Settings so that WelvotorCallback can store them
 * whenever the server sends them.
 */
public class ReportsList implements ReceiveSettings {

    @SerializedName("Settings")
    @Expose
    public Settings settings;
    @SerializedName("LanguageCode")
    @Expose
    public String languageCode;
    @SerializedName("UpdateDate")
    @Expose
    public Date updateDate;
    @SerializedName("Countries")
    @Expose
    public List<Country> countries = new ArrayList<Country>();

    @Override
    public Settings getSettings() {
        return this.settings;
    }



}
