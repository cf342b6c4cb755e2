/*
 * Country record used both as a Room table keyed by id and as the Gson shape of the server's
 * country entries, with JSON names set by @SerializedName.
 */
package it.welvotor.tss.rest.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.RiskRating;
import it.welvotor.tss.model.ListItem;

import java.util.Date;

@Entity
public class Country implements ListItem {

    @Expose
    @SerializedName("Description")
    public String description;

    @Expose
    @SerializedName("Rating")
    public RiskRating rating;

    /**
     * Parsed with the UTC date adapter when it is read through the AbstractRetrofit converter.
     */
    @Expose
    @SerializedName("UpdateDate")
    public Date updateDate;

    @PrimaryKey
    @NonNull
    @Expose
    @SerializedName("Id")
    public Integer id;

    @Expose
    @SerializedName("Downloaded")
    public Boolean downloaded;

    @Expose
    @SerializedName("LocalFilePath")
    public Uri localFilePath;
}
