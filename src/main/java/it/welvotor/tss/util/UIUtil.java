/*
 * Small UI helpers: parsing colors, opening URLs and PDFs in other apps, reading themed colors on
 * any API level, and turning a location or a country name into a three-letter ISO country code.
 * The name lookup uses a shared cache filled on first use.
 */
package it.welvotor.tss.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

public class UIUtil {

    /**
     * Maps an uppercased country display name, in the default locale's language, to its
     * three-letter code. getAlpha3ISO(String) fills it once.
     */
    private static Map<String,String> mapLocale = new HashMap<>();

    public static ColorStateList getColorStateList(String color){
        // Accepts forms such as "#RRGGBB". An unparsable string throws IllegalArgumentException.
        return ColorStateList.valueOf(Color.parseColor(color));
    }

    public static void openUrl(FragmentActivity activity, String url) {
        Log.d(UIUtil.class.getName(), "open url:" + url);
        Uri uri = Uri.parse(url); // missing 'http://' will cause crashed
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Throws ActivityNotFoundException when no app can view the URI.
        activity.startActivity(intent);
    }

    public static void openPdf(FragmentActivity activity, Uri link) {
        // setDataAndType replaces the builder's text/html type, so the intent views the stream as
        // a PDF. The read grant lets the viewer open a content URI.
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setStream(link)
                .setType("text/html")
                .getIntent()
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(link, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Log.i("UIUtil", "open pdf " + link.toString());
        activity.startActivity(intent);
    }

    public static int getColor(Context context, int colorRes) {
        // From Marshmallow on, the color is resolved against the context's theme. Older releases
        // use the unthemed call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(colorRes, context.getTheme());
        } else {
            return context.getResources().getColor(colorRes);
        }
    }

    public static ColorStateList getColorStateList(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColorStateList(colorRes, context.getTheme());
        } else {
            return context.getResources().getColorStateList(colorRes);
        }
    }

    /**
     * Recupera l'identificativo ISO 3166  ALPHA 3 del paese della posizione indicata
     *
     * @param context
     * @param location
     * @return il risultato della chiamata del servizio di geocoder oppure <code>null</code> in cadi di errore su anche in caso di unknown country
     */
    public static String getAlpha3ISO(Context context, Location location) {
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            Geocoder geocoder = new Geocoder(context);
            // Asks for at most one address. Geocoder errors or a missing network end in the catch
            // and return null.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            // The two-letter country code becomes three letters, so IT gives ITA.
            if (addresses.size() > 0) {
                // The country comes from the address's country code.
                return new Locale("", addresses.get(0).getCountryCode()).getISO3Country();
            }

        } catch (Exception e) {
            Log.e(UIUtil.class.getName(), "Errore nel recupero della posizione ");
        }
        return null;
    }

    public static String getAlpha3ISO(String countryName) {
        // Built on the first call from every available locale. A locale without a three-letter
        // code maps to its two-letter code instead.
        if (mapLocale.isEmpty()) {
            Locale[] locales = Locale.getAvailableLocales();


            for (Locale l : locales) {
                String country = null;
                try {
                    country = l.getISO3Country();
                    mapLocale.put(l.getDisplayCountry().toUpperCase(), country);
                } catch (MissingResourceException e) {
                    mapLocale.put(l.getDisplayCountry().toUpperCase(), l.getCountry());
                }
            }
        }

        // Matches the display name without regard to case. With an English default locale, "italy"
        // gives ITA, and an unknown name gives null.
        return mapLocale.get(countryName.toUpperCase());
    }

}
