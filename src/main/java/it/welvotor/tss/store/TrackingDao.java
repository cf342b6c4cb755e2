package it.welvotor.tss.store;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import it.welvotor.tss.rest.api.model.tracking.DevicePoint;

import java.util.List;

/**
 * Tracking points collected and not yet uploaded.
 */
@Dao
public interface TrackingDao {

    @Insert
    void insert(DevicePoint point);

    @Query("SELECT * FROM DevicePoint")
    List<DevicePoint> getAll();

    @Query("DELETE FROM DevicePoint")
    void delete();

    @Delete
    void delete(List<DevicePoint> points);
}
