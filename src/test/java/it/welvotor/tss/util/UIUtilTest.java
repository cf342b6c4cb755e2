/*
 * Tests UIUtil's country-code lookups and SpannableUtil's text styling under Robolectric, plus
 * where CenteredImageSpan draws its image. The position lookup runs against OneAddressGeocoder, a
 * shadow that replaces the platform Geocoder for that test only. It answers with whatever list the
 * test put in its static field.
 */
package it.welvotor.tss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import it.welvotor.tss.widget.CenteredImageSpan;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {

    @Test
    public void countryNamesMapToAlpha3WhateverTheirCase() {
        assertEquals("ITA", UIUtil.getAlpha3ISO("Italy"));
        // Case is ignored in the name, and a name that matches no country gives null.
        assertEquals("KEN", UIUtil.getAlpha3ISO("kENYA"));
        assertNull(UIUtil.getAlpha3ISO("Atlantis"));
    }

    /** The platform's geocoder, answering with the address set here. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Shared by every geocoder the code creates, and set before each lookup.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the position and the maximum, giving the same list for any query.
            return found;
        }
    }

    /** The code is the country of the position, whatever the phone's language. */
    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void aPositionGivesTheAlpha3OfItsCountryOrNull() {
        Location nairobi = new Location("gps");
        nairobi.setLatitude(-1.29);
        nairobi.setLongitude(36.82);
        // As the platform builds them: in the phone's locale, here Italian.
        Address address = new Address(Locale.ITALY);
        address.setCountryCode("KE");
        address.setCountryName("Kenia");
        OneAddressGeocoder.found = List.of(address);
        // KEN has to come from the code KE, since the name given is the Italian one.
        assertEquals("KEN", UIUtil.getAlpha3ISO(RuntimeEnvironment.getApplication(), nairobi));

        OneAddressGeocoder.found = Collections.emptyList();
        // No address, or no location, gives null.
        assertNull(UIUtil.getAlpha3ISO(RuntimeEnvironment.getApplication(), nairobi));
        assertNull(UIUtil.getAlpha3ISO(RuntimeEnvironment.getApplication(), null));
    }

    @Test
    public void styleSpansTheFirstOccurrenceOfEachFieldOrTheWholeText() {
        // "1.1.2" is made bold at 0–5 only and "282" at 7–10, while "absent" adds nothing, which
        // gives two spans.
        SpannableString version = SpannableUtil.style("1.1.2 (282) 1.1.2", SpannableUtil.TYPE.BOLD, "1.1.2", "282", "absent");
        StyleSpan[] bold = version.getSpans(0, version.length(), StyleSpan.class);
        assertEquals(2, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(List.of(0, 5, 7, 10), List.of(version.getSpanStart(bold[0]), version.getSpanEnd(bold[0]),
                version.getSpanStart(bold[1]), version.getSpanEnd(bold[1])));

        SpannableString link = SpannableUtil.style("https://x", SpannableUtil.TYPE.UNDERLINE);
        UnderlineSpan[] line = link.getSpans(0, link.length(), UnderlineSpan.class);
        // With no fields, the whole 9 characters of the text get a single underline.
        assertEquals(List.of(1, 0, 9), List.of(line.length, link.getSpanStart(line[0]), link.getSpanEnd(line[0])));
        // Null text gives an empty result instead of throwing.
        assertEquals("", SpannableUtil.style(null, SpannableUtil.TYPE.BOLD).toString());
    }

    @Test
    public void imageTakesTheFirstOfTwoLeadingSpaces() {
        ColorDrawable icon = new ColorDrawable();
        Spanned text = SpannableUtil.image(icon, "STARTED");
        assertEquals("  STARTED", text.toString());
        CenteredImageSpan[] spans = text.getSpans(0, text.length(), CenteredImageSpan.class);
        // One image span covers the first space, [0, 1), and the second space stays as a gap
        // before the label.
        assertEquals(List.of(1, 0, 1), List.of(spans.length, text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])));
        assertEquals(50, icon.getBounds().width());
    }

    /** The image is centred on its own line, whichever line of the text that is. */
    @Test
    public void theImageIsCentredOnItsLine() {
        ColorDrawable icon = new ColorDrawable();
        icon.setBounds(0, 0, 24, 24);
        float[] shift = new float[1];
        // This canvas records the vertical shift the span applies before it draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                shift[0] = dy;
                super.translate(dx, dy);
            }
        };
        // Draws with top 48, baseline 80 and bottom 96.
        new CenteredImageSpan(icon).draw(canvas, "  x", 0, 1, 0, 48, 80, 96, new Paint()); // the second line
        // Centring the 24-high icon between 48 and 96 gives 48 + (96 − 48 − 24) / 2 = 60.
        assertEquals(60, shift[0], 0);
    }
}
