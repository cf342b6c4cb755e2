package it.welvotor.tss.store;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import it.welvotor.tss.model.User;

/**
 * Implemented by UserDao_Impl, which AppDatabase.userDao() returns.
 */
@Dao
public interface UserDao {

    @Insert
    void insert(User user);

    @Query("DELETE FROM user")
    void delete();

    @Query("SELECT * FROM user LIMIT 1")
    User getUser();
}
