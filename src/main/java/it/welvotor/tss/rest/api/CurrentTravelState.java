/*
 * Server reply holding a travel state id, settings exposed through ReceiveSettings, and the list
 * of step items.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;

import java.util.ArrayList;
import java.util.List;

public class CurrentTravelState implements ReceiveSettings {

    @Expose
    @SerializedName("Id")
    public Integer id;

    @Expose
    @SerializedName("Settings")
    public Settings settings;

    /**
     * Stays empty when StateItems is absent, but an explicit JSON null sets it to null.
     */
    @Expose
    @SerializedName("StateItems")
    public List<DeviceTravelStateItem> deviceTravelStateList = new ArrayList<>();

    @Override
    public Settings getSettings() {
        return settings;
    }
}
