/*
 * User-status notice that can be shown as a ListItem. It shares Alert's Id, InfoType, Category,
 * Title, Desc, Country, Code, CheckStatus and Date keys. It has no Content, Link, Readed or
 * Settings, and it does not implement ReceiveSettings.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.AlertCategory;
import it.welvotor.tss.constants.InfoType;
import it.welvotor.tss.model.ListItem;

import java.util.Date;

public class UserStatusNotification implements ListItem {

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
    @SerializedName("Country")
    public String country;

    @Expose
    @SerializedName("Code")
    public String code;


    @Expose
    @SerializedName("CheckStatus")
    public Boolean checkStatus;


    @Expose
    @SerializedName("Date")
    public Date date;
}
