/*
 * Builds a menu entry from the nav_menu_item layout, filling its icon and label from the
 * NavigationMenuItem attributes and tinting the icon primary blue. setActive switches the entry
 * between primary blue and the disabled color and records the state. The click listener wrapper
 * reads that state on every tap and drops taps while the entry is inactive.
 */
package it.welvotor.tss.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import it.welvotor.tss.R;

public class NavigationMenuItem extends LinearLayout {

    private ImageView imageIcon;
    private TextView textView;
    /**
     * Starts true, so taps reach the listener until setActive(false) is called.
     */
    private Boolean enabled = true;

    public NavigationMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.nav_menu_item, this);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NavigationMenuItem);
        // Index 0 is the icon and index 1 the text in the NavigationMenuItem styleable; a missing
        // icon leaves the ImageView empty.
        Drawable icon = attributes.getDrawable(0);
        if (icon != null) {
            icon.setTint(
                ContextCompat.getColor(context, R.color.primary_blue)
            );
        }
        String text = attributes.getString(1);
        attributes.recycle();

        imageIcon = view.findViewById(R.id.icon);
        imageIcon.setImageDrawable(icon);

        textView = view.findViewById(R.id.text);
        textView.setText(text);
    }

    /**
     * Changes the selected colors
     */
    public void setActive(Boolean active) {
        enabled = active;
        int color = active ? R.color.primary_blue : R.color.button_disabled;
        // The text color changes here only on API 23 and later, where the theme-aware getColor
        // overload exists; the icon tint below runs on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getResources().getColor(color, getContext().getTheme()));
        }

        Drawable drawable = imageIcon.getDrawable();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), color));
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The check runs at tap time, so setActive calls made after the listener is registered
        // still take effect.
        super.setOnClickListener(v -> {
            if (enabled) {
               listener.onClick(v);
            }
        });
    }
}
