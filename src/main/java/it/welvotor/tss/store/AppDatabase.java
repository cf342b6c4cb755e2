package it.welvotor.tss.store;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import it.welvotor.tss.activity.BaseAppCompatActivity;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.model.User;
import it.welvotor.tss.rest.api.Country;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.tracking.DevicePoint;
import it.welvotor.tss.store.converter.Converters;

/**
 * The app's Room database, opened as "welvotor_db". Version 13 is the one BaseAppCompatActivity's
 * MIGRATION_12_13 leads to.
 */
@Database(entities = {User.class, ConfigurationResponse.class, Country.class, DevicePoint.class},
        version = 13, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    /**
     * The one instance of the process, which screens, receivers and services share: each instance
     * keeps its own connections open.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, WelvotorConstants.DB_NAME)
                    .fallbackToDestructiveMigration() //distrugge database se manca la migration
                    .addMigrations(BaseAppCompatActivity.MIGRATION_12_13)
                    .allowMainThreadQueries().build();
        }
        return instance;
    }

    /**
     * Not generated: the DAO is the given UserDao_Impl.
     */
    public UserDao userDao() {
        return new UserDao_Impl(this);
    }

    public abstract ConfigurationDao configurationDao();

    public abstract ReportsDao reportsDao();

    public abstract TrackingDao trackingDao();
}
