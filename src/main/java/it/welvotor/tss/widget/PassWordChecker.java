/*
 * Shows four password rules as text views from the password_cheker layout and recolors each one by
 * whether the typed text satisfies it. highLight is called with the current text; it runs one
 * regex search per rule, painting satisfied rules primary blue and the rest in the disabled color.
 * The context kept by init supplies the theme for the color lookup.
 */
package it.welvotor.tss.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.welvotor.tss.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassWordChecker extends LinearLayout {

    private TextView uppercase;
    private TextView lowercase;
    private TextView number;
    private TextView specialCharacters;
    private Context context;

    public PassWordChecker(Context context) {
        super(context);
        init(context, null);
    }

    public PassWordChecker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.password_cheker, this);
        this.context = context;
        uppercase = findViewById(R.id.uppercase);
        lowercase = findViewById(R.id.lowercase);
        number = findViewById(R.id.number);
        specialCharacters = findViewById(R.id.special_characters);
    }

    public void highLight(CharSequence text) {
        // The patterns are compiled again on every call; [A-Z], [a-z] and \p{Digit} match only
        // ASCII characters here.
        Pattern uppercase = Pattern.compile("[A-Z]", Pattern.MULTILINE);
        Pattern lowercase = Pattern.compile("[a-z]", Pattern.MULTILINE);
        Pattern number = Pattern.compile("\\p{Digit}", Pattern.MULTILINE);
        // \W is any character outside [a-zA-Z_0-9], so a space or an accented letter counts as
        // special while an underscore does not; for "Ab1_" the first three rules light up and this
        // one keeps the disabled color.
        Pattern specialCharacters = Pattern.compile("\\W", Pattern.MULTILINE);

        // A null text throws here; an empty one leaves all four rules in the disabled color.
        Matcher matchUpper = uppercase.matcher(text.toString());
        Matcher matchLower = lowercase.matcher(text.toString());
        Matcher matchNumber = number.matcher(text.toString());
        Matcher matchSpecialCharacters = specialCharacters.matcher(text.toString());

        boolean foundUpper = matchUpper.find();
        if (foundUpper) {
            setTint(R.color.primary_blue, this.uppercase);
        } else {
            setTint(R.color.button_disabled, this.uppercase);
        }

        boolean foundLower = matchLower.find();
        if (foundLower) {
            setTint(R.color.primary_blue, this.lowercase);
        } else {
            setTint(R.color.button_disabled, this.lowercase);
        }

        boolean foundNumber = matchNumber.find();
        if (foundNumber) {
            setTint(R.color.primary_blue, this.number);
        } else {
            setTint(R.color.button_disabled, this.number);
        }

        boolean foundSpecialCharacters = matchSpecialCharacters.find();
        if (foundSpecialCharacters) {
            setTint(R.color.primary_blue, this.specialCharacters);
        } else {
            setTint(R.color.button_disabled, this.specialCharacters);
        }
    }

    private void setTint(int color, TextView textView) {
        // Below API 23 the text color is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getResources().getColor(color, context.getTheme()));
        }
    }
}
