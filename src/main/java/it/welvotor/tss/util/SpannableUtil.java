/*
 * Builds styled text for views: bold or underline over the whole text or over chosen substrings,
 * and an image placed before a label.
 */
package it.welvotor.tss.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import it.welvotor.tss.widget.CenteredImageSpan;

public class SpannableUtil {

    /**
     * Null text gives an empty string. Each field styles only its first occurrence: "Bob" in "Hi
     * Bob" spans 3 to 6.
     */
    public static SpannableString style(String text, TYPE style, String ...fields) {
        if (text == null)
            return new SpannableString("");

        SpannableString spannableString = new SpannableString(text);
        for (String field : fields) {
            int start = text.indexOf(field);
            // fields not present in the text are skipped
            if (start < 0)
                continue;
            int end = start + field.length();
            spannableString.setSpan(getSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The whole text is styled only when no fields are given. If fields are given but none is
        // found, the text stays plain.
        if (fields.length == 0)
            spannableString.setSpan(getSpan(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Makes a new span for each range, because setting one span object again moves it instead of
     * adding it.
     */
    private static ParcelableSpan getSpan(TYPE style){
        return style == TYPE.UNDERLINE ? new UnderlineSpan() : new StyleSpan(Typeface.BOLD);
    }


    public static SpannableStringBuilder image(Drawable drawable, CharSequence text){
        // Adds two leading spaces. The image covers the first, and the second separates the image
        // from the text. The drawable is sized 50 by 50 pixels.
        SpannableStringBuilder ssb = new SpannableStringBuilder("  " + text);
        drawable.setBounds(0,0, 50, 50);
        CenteredImageSpan span = new CenteredImageSpan(drawable);
        ssb.setSpan(span,0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public enum TYPE{
        BOLD,UNDERLINE
    }
}
