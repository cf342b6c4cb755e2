/*
 * Response body of the support request detail call, filled by Gson from capitalised JSON keys.
 * Because it implements ReceiveSettings, WelvotorCallback can take any Settings out of it and
 * store them before the object reaches the subclass.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;

import java.util.Date;

public class ReqDetails implements ReceiveSettings {

    @SerializedName("Content")
    @Expose
    public String content;
    /**
     * Filled from the JSON key "User", not a key named after the field.
     */
    @SerializedName("User")
    @Expose
    public String userfullname;
    @SerializedName("InsertDate")
    @Expose
    public Date insertdate;
    @SerializedName("ResolutionDate")
    @Expose
    public Date resolutiondate;
    @SerializedName("Id")
    @Expose
    public Integer id;
    @SerializedName("Company")
    @Expose
    public String company;
    @SerializedName("Country")
    @Expose
    public String country;
    @SerializedName("Phone")
    @Expose
    public String phone;
    /**
     * Optional. When it is present, WelvotorCallback replaces the stored configuration settings
     * with it.
     */
    @SerializedName("Settings")
    @Expose
    public Settings settings;

    /**
     * Returns the parsed field as it is, so it is null when the reply had no Settings key.
     */
    @Override
    public Settings getSettings() {
        return this.settings;
    }
}
