/*
 * Lays out a profile row from the profile_item layout with an icon, a value and a placeholder
 * label. These are first filled from the ProfileItem attributes and can later be replaced through
 * the three setters. The icon is tinted primary blue through a color filter set once in the
 * constructor.
 */
package it.welvotor.tss.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.welvotor.tss.R;

public class ProfileItem extends LinearLayout {

    private TextView text;
    private TextView placeholder;
    private ImageView icon;

    public ProfileItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProfileItem);
        // The styleable indexes map 0 to the placeholder, 1 to the icon and 2 to the value; the
        // array is recycled before the views exist, so the values wait in locals.
        Drawable iconSrc = attributes.getDrawable(1);
        String value = attributes.getString(2);
        String placeHolder = attributes.getString(0);
        attributes.recycle();

        View view = inflate(context, R.layout.profile_item, this);
        text = view.findViewById(R.id.value);
        placeholder = view.findViewById(R.id.placeholder);
        icon = view.findViewById(R.id.icon);
        text.setText(value);
        placeholder.setText(placeHolder);
        icon.setImageDrawable(iconSrc);
        // The ImageView keeps this filter, so drawables passed later to setIcon are tinted the
        // same way.
        icon.setColorFilter(ContextCompat.getColor(context, R.color.primary_blue));
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    public void setPlaceholder(CharSequence placeholder) {
        this.placeholder.setText(placeholder);
    }
}
