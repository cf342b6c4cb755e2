/*
 * Renders a service tile from the widget_service layout with an icon, a title from the Service
 * attributes, a description and a line image. setEnabled recolors the title, icon and line
 * together, hides the description when enabled, and records the state that the click wrapper
 * reads. Until setEnabled is called that state is null.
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

public class Service extends LinearLayout {

    private ImageView imageIcon;
    private TextView textView;
    private TextView descView;
    private ImageView line;
    /**
     * Null until setEnabled runs; getEnabled returns it as is, and the click wrapper treats null
     * as not disabled.
     */
    private Boolean enabled;

    public Service(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Service);
        Drawable icon = attributes.getDrawable(0);
        String text = attributes.getString(1);
        attributes.recycle();
        View view = inflate(context, R.layout.widget_service, this);

        imageIcon = view.findViewById(R.id.icon);
        imageIcon.setImageDrawable(icon);

        textView = view.findViewById(R.id.text);
        textView.setText(text);

        descView = view.findViewById(R.id.desc);
        line = view.findViewById(R.id.line);
    }

    /**
     * Sets the enabled/disabled colors
     */
    public void setEnabled(Boolean enable) {
        // Taking a boxed Boolean makes this an overload of View.setEnabled(boolean), not an
        // override. A primitive argument such as setEnabled(true) resolves to the View method and
        // none of this recoloring runs, and a null argument fails when unboxed on the next line.
        this.enabled = enable;
        int color = enable ? R.color.primary_blue : R.color.button_disabled;
        //here we must call on supported device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(ContextCompat.getColor(getContext(), color));
        } else {
            textView.setTextColor(getResources().getColor(color));
        }

        Drawable drawable = imageIcon.getDrawable();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), color));
        // Below API 23 wrap returns a new wrapper, which only tints once the view shows it.
        imageIcon.setImageDrawable(drawable);
        drawable.invalidateSelf();

        // The line image gets the same wrap, tint and re-set steps as the icon, so both always
        // share one color.
        Drawable lineDrawable = line.getDrawable();
        lineDrawable = DrawableCompat.wrap(lineDrawable);
        DrawableCompat.setTint(lineDrawable, ContextCompat.getColor(getContext(), color));
        line.setImageDrawable(lineDrawable);

        // The description shows only in the disabled state, which is the same state in which
        // clicks reach the listener.
        descView.setVisibility(enable ? GONE : VISIBLE);
    }

    public Boolean getEnabled() {
        return enabled;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Clicks pass through only while the tile is in its disabled state; an enabled tile, or one
        // whose state is not set yet, swallows them.
        super.setOnClickListener(v -> {
            if (Boolean.FALSE.equals(enabled)) {
                listener.onClick(v);
            }
        });
    }
}
