/*
 * Support request item that can be shown as a ListItem, carries its Settings block, and is
 * Serializable. Unlike Alert and News, Id and InfoType are plain Integers, not a Long and the
 * InfoType enum.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.model.ListItem;

import java.io.Serializable;
import java.util.Date;

public class SupportReq  implements ListItem, ReceiveSettings, Serializable {
    @Expose
    @SerializedName("Id")
    public Integer id;

    @Expose
    @SerializedName("InfoType")
    public Integer infoType;

    @Expose
    @SerializedName("Category")
    public Integer category;

    @Expose
    @SerializedName("Desc")
    public String desc;

    @Expose
    @SerializedName("Country")
    public String country;

    @Expose
    @SerializedName("Code")
    public String code;

    @Expose
    @SerializedName("Readed")
    public Boolean isReaded;

    /**
     * A boxed flag, null when the JSON omits IsCurrentUser.
     */
    @Expose
    @SerializedName("IsCurrentUser")
    public Boolean isCurrentUser;

    @Expose
    @SerializedName("Settings")
    public Settings settings;

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Expose
    @SerializedName("Date")
    public Date date;


}
