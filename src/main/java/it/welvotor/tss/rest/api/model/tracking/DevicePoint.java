package it.welvotor.tss.rest.api.model.tracking;

import android.location.Location;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A tracked position, kept by TrackingDao until it is sent in TrackingSegment.points.
 */
@Entity
public class DevicePoint {

    /**
     * Local row id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @Expose
    @SerializedName("Latitude")
    public Double latitude;

    @Expose
    @SerializedName("Longitude")
    public Double longitude;

    @Expose
    @SerializedName("TimeStamp")
    public Date timeStamp;

    public static DevicePoint from(Location location) {
        DevicePoint point = new DevicePoint();
        point.latitude = location.getLatitude();
        point.longitude = location.getLongitude();
        // Location time is milliseconds since epoch, UTC.
        point.timeStamp = new Date(location.getTime());
        return point;
    }
}
