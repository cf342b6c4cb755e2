package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ConfigurationResponse {
    public long id = 1L;

    @Expose
    @SerializedName("Settings")
    public Settings settings;
}
