/*
 * Room entity wrapping the parsed Settings block, with accessors generated by Lombok @Data.
 */
package it.welvotor.tss.rest.api.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
@Entity
public class ConfigurationResponse {
    /**
     * Every new instance starts with primary key 1.
     */
    @PrimaryKey
    public long id = 1L;

    @Expose
    @SerializedName("Settings")
    public Settings settings;
}
