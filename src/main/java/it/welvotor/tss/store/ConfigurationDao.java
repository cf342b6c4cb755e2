package it.welvotor.tss.store;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import it.welvotor.tss.rest.api.model.ConfigurationResponse;

/**
 * Holds one configuration: every ConfigurationResponse has id 1, so an insert replaces it.
 */
@Dao
public interface ConfigurationDao {

    @Query("SELECT * FROM ConfigurationResponse LIMIT 1")
    ConfigurationResponse get();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConfigurationResponse configuration);
}
