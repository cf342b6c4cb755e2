/*
 * Gson maps this alert record, and each field is read from or written to the JSON key in its
 * @SerializedName. As a ListItem it can sit in a list beside the other item types. As
 * ReceiveSettings it hands out the Settings block that arrives with it.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.AlertCategory;
import it.welvotor.tss.constants.InfoType;
import it.welvotor.tss.model.ListItem;

import java.util.Date;

public class Alert implements ListItem, ReceiveSettings {
    @Expose
    @SerializedName("Id")
    public Long id;
    @Expose
    @SerializedName("InfoType")
    public InfoType infoType;
    @Expose
    @SerializedName("Category")
    public AlertCategory category;
    @Expose
    @SerializedName("Title")
    public String title;
    @Expose
    @SerializedName("Desc")
    public String desc;
    @Expose
    @SerializedName("Content")
    public String content;
    @Expose
    @SerializedName("Link")
    public String link;
    @Expose
    @SerializedName("Country")
    public String country;
    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("Date")
    public Date date;
    /**
     * The wire key is spelled "Readed", so the annotation value must keep that spelling even if
     * the field is renamed.
     */
    @Expose
    @SerializedName("Readed")
    public Boolean isReaded;
    @Expose
    @SerializedName("CheckStatus")
    public Boolean checkStatus;
    @Expose
    @SerializedName("Settings")
    public Settings settings;

    /**
     * Returns the block as parsed, or null when the JSON had no Settings key.
     */
    @Override
    public Settings getSettings() {
        return settings;
    }
}
