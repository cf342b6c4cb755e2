package it.welvotor.tss.store;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import it.welvotor.tss.rest.api.Country;

import java.util.List;

/**
 * The country reports kept on the device.
 */
@Dao
public interface ReportsDao {

    @Query("SELECT * FROM Country")
    List<Country> getAll();

    /**
     * Reports whose description contains text (LIKE, so ASCII letters match in any case).
     */
    @Query("SELECT * FROM Country WHERE description LIKE '%' || :text || '%'")
    List<Country> filter(String text);

    @Query("SELECT * FROM Country WHERE id = :id")
    Country get(Integer id);

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM Country WHERE id = :id")
    int delete(int id);

    @Query("DELETE FROM Country")
    void delete();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Country> countries);

    @Update
    void update(Country country);
}
