package it.welvotor.tss.rest.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in JSON as UTC text. Written as "yyyy-MM-dd'T'HH:mm:ss'Z'"; read from
 * "yyyy-MM-dd'T'HH:mm:ss" with or without fractional seconds and a trailing 'Z', always as UTC.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * A new format per call: SimpleDateFormat is not thread-safe and Retrofit converts on several
     * threads.
     */
    private static DateFormat format(String pattern) {
        DateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format(PATTERN + "'Z'").format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        String text = json.getAsString();
        try {
            // parse reads the seconds and stops there; the milliseconds are added from the fraction.
            long time = format(PATTERN).parse(text).getTime();
            int dot = text.indexOf('.');
            if (dot >= 0) {
                String fraction = text.substring(dot + 1).replaceAll("\\D.*", "");
                time += Long.parseLong((fraction + "000").substring(0, 3));
            }
            return new Date(time);
        } catch (ParseException | NumberFormatException e) {
            throw new JsonParseException("Unparseable date: " + text, e);
        }
    }
}
