/*
 * Exercises the app's Room storage. A hand-made version 12 file is migrated once SplashScreen
 * opens the database. The reports filter matches part of a description in any case. Each
 * Converters pair reads back what it writes for settings, dates, risk ratings and URIs.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import it.welvotor.tss.activity.SplashScreen;
import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.constants.RiskRating;
import it.welvotor.tss.constants.Role;
import it.welvotor.tss.model.User;
import it.welvotor.tss.rest.api.Country;
import it.welvotor.tss.rest.api.model.Settings;
import it.welvotor.tss.rest.api.model.UserInfo;
import it.welvotor.tss.store.AppDatabase;
import it.welvotor.tss.store.converter.Converters;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StorageTest extends AppTestCase {

    /** Opening a version-12 file empties User, adds its email and password, and keeps the other tables. */
    @Test
    public void version12DatabaseIsMigratedByTheApp() {
        // Room first builds the current schema; the country inserted here later proves that tables
        // other than User survive the migration.
        AppDatabase room = db();
        room.reportsDao().insert(List.of(country(1, "Italy")));
        // Room is closed so the file can be rewritten directly through SQLiteDatabase.
        room.close();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("welvotor_db").getPath();
        try (SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
            old.execSQL("DROP TABLE User");
            // Recreates User in its older shape, without email and password columns, with one row
            // in it.
            old.execSQL("CREATE TABLE User(accessToken TEXT NOT NULL, tokenType TEXT, expiresIn INTEGER, refreshToken TEXT,"
                    + " userName TEXT, issued TEXT, expires TEXT, PRIMARY KEY(accessToken))");
            old.execSQL("INSERT INTO User VALUES('old-token', 'bearer', 86400, 'refresh', 'anna', NULL, NULL)");
            // setVersion writes the file's user version, which Room compares with its own to pick
            // the migration to run.
            old.setVersion(12);
        }

        // Creating the splash screen is enough to open the database and run the migration.
        Robolectric.buildActivity(SplashScreen.class).setup();

        AppDatabase migrated = db();
        // The old token row is gone, so the migration empties User instead of copying it.
        assertNull(migrated.userDao().getUser());
        assertEquals("Italy", migrated.reportsDao().get(1).description);
        User user = new User();
        user.accessToken = "new-token";
        user.email = ANNA;
        user.password = ANNA_PASSWORD;
        migrated.userDao().insert(user);
        // Reading the password back shows the new column exists and holds data.
        assertEquals(ANNA_PASSWORD, migrated.userDao().getUser().password);
    }

    @Test
    public void reportsFilterFindsPartOfADescriptionInAnyCase() {
        db().reportsDao().insert(List.of(country(1, "Italy"), country(2, "France"), country(3, "Ireland")));
        // "AN" matches "France" and "Ireland" regardless of case, and "Italy" has no "an"; the
        // expected list also fixes their order.
        assertEquals(List.of("France", "Ireland"), descriptions(db().reportsDao().filter("AN")));
        // "tal" is found inside "Italy" only, so matches are not limited to the start of a
        // description.
        assertEquals(List.of("Italy"), descriptions(db().reportsDao().filter("tal")));
        assertTrue(db().reportsDao().filter("Spain").isEmpty());
    }

    @Test
    public void eachConverterPairReadsBackWhatItWrites() {
        Converters converters = new Converters();
        Settings settings = new Settings();
        settings.policiesAgreed = true;
        settings.userInfo = new UserInfo();
        settings.userInfo.language = "it";
        settings.userInfo.roles = List.of(Role.GLOBAL_ADMINISTRATOR);
        settings.userInfo.claims = List.of(Claim.VIEW_CHAT, Claim.ATTEND_COURSES);
        Settings read = converters.stringToSettings(converters.settingsToString(settings));
        assertEquals(true, read.policiesAgreed);
        assertEquals("it", read.userInfo.language);
        assertEquals(settings.userInfo.roles, read.userInfo.roles);
        assertEquals(settings.userInfo.claims, read.userInfo.claims);

        // read back to the millisecond after the device's locale and time zone have changed
        Date date = new Date(1772442000123L);
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.US);
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // Written under a US locale in New York and read under an Italian locale in Tokyo, the
            // stored form must depend on neither.
            String stored = converters.dateToString(date);
            // as an earlier version wrote it, to the second in the default locale's form, it still reads
            assertEquals(new Date(1772442000000L), converters.stringToDate(DateFormat.getDateTimeInstance().format(date)));
            Locale.setDefault(Locale.ITALY);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals(date, converters.stringToDate(stored));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
        // null maps to null in both directions.
        assertNull(converters.dateToString(null));
        assertNull(converters.stringToDate(null));
        // Looping over values() also covers any rating constant added later.
        for (RiskRating rating : RiskRating.values()) {
            assertEquals(rating, converters.stringToRiskRating(converters.riskRatingToString(rating)));
        }
        Uri uri = Uri.parse("content://it.welvotor.tss.provider/reports/1_Italy.pdf");
        assertEquals(uri, converters.stringToUri(converters.uriToString(uri)));
        // A null URI goes through its string form and comes back as null.
        assertNull(converters.stringToUri(converters.uriToString(null)));
    }

    private static Country country(int id, String description) {
        Country country = new Country();
        country.id = id;
        country.description = description;
        country.rating = RiskRating.LOW;
        // A fixed date keeps the inserted rows the same on every run.
        country.updateDate = new Date(1772442000000L);
        country.downloaded = false;
        return country;
    }

    private static List<String> descriptions(List<Country> countries) {
        return countries.stream().map(c -> c.description).collect(Collectors.toList());
    }
}
