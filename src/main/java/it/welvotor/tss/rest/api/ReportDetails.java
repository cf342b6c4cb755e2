/*
 * Server reply for one report file: settings through ReceiveSettings, its id, a deleted flag, the
 * file name and its content.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;

public class ReportDetails implements ReceiveSettings {

    @Expose
    @SerializedName("Settings")
    public Settings settings;

    @Expose
    @SerializedName("Id")
    public Integer id;

    @Expose
    @SerializedName("Deleted")
    public Boolean deleted;

    @Expose
    @SerializedName("FileName")
    public String fileName;

    /**
     * ByteStream arrives as a JSON string and is kept as it is; this class does not convert it to
     * bytes.
     */
    @Expose
    @SerializedName("ByteStream")
    public String stream;

    @Override
    public Settings getSettings() {
        return settings;
    }
}
