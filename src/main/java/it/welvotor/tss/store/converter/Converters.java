package it.welvotor.tss.store.converter;

import android.net.Uri;
import android.util.Log;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.welvotor.tss.constants.RiskRating;
import it.welvotor.tss.rest.api.model.Settings;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Room type converters. Each pair must produce and accept the same text form, or stored values
 * will not read back.
 */
public class Converters {

    private Gson gson = new Gson();
    /**
     * Dates are stored in this one form, to the millisecond and with the zone offset, whatever the
     * device's locale and time zone. A format is made for each call, since Room's threads share a
     * converter and SimpleDateFormat is not thread-safe.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";


    @TypeConverter
    public Settings stringToSettings(String data) {
        Type settingsType = new TypeToken<Settings>() {
        }.getType();
        return gson.fromJson(data, settingsType);
    }

    @TypeConverter
    public String settingsToString(Settings entity) {
        return gson.toJson(entity);
    }

    @TypeConverter
    public Date stringToDate(String data) {
        // Null passes through unchanged in both directions.
        if (data == null) return null;
        Date date = null;
        try {
            date = new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(data);
        } catch (ParseException e) {
            try {
                // Written by earlier versions in the device's default-locale form.
                date = DateFormat.getDateTimeInstance().parse(data);
            } catch (ParseException unreadable) {
                // On a parse failure the error is only logged and null is returned.
                Log.e(this.getClass().getName(), "Error in date parsing room database converter", unreadable);
            }
        }
        return date;
    }

    @TypeConverter
    public String dateToString(Date date) {
        return date != null ? new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date) : null;
    }

    @TypeConverter
    public RiskRating stringToRiskRating(String data) {
        // valueOf throws IllegalArgumentException for text that is not an exact constant name, as
        // written by riskRatingToString.
        return RiskRating.valueOf(data);
    }

    @TypeConverter
    public String riskRatingToString(RiskRating entity) {
        return entity.name();
    }

    @TypeConverter
    public Uri stringToUri(String data) {
        // Null passes through unchanged in both directions.
        return data != null ? Uri.parse(data) : null;
    }

    @TypeConverter
    public String uriToString(Uri data) {
        return data != null ? data.toString() : null;
    }
}
