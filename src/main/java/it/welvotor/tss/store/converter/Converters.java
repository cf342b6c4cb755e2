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

/**
 * Room type converters. Each pair must produce and accept the same text form, or stored values
 * will not read back.
 */
public class Converters {

    private Gson gson = new Gson();
    /**
     * Uses the default-locale date-time format, so the stored text depends on the device locale at
     * write time.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();


    @TypeConverter
    public Settings stringToSettings(String data) {
        Type listType = new TypeToken<Settings>() {
        }.getType();
        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public String settingsToString(Settings entity) {
        return gson.toJson(entity);
    }

    @TypeConverter
    public Date stringToDate(String data) {
        Date date = null;
        try {
            // On a parse failure the error is only logged and null is returned.
            date = dateFormat.parse(data);
        } catch (ParseException e) {
            Log.e(this.getClass().getName(), "Error in date parsing room database converter");
        }
        return date;
    }

    @TypeConverter
    public String dateToString(Date date) {
        return dateFormat.format(date);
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
