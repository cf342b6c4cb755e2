/*
 * Styles a button with a background tint and text color from the WelvotorButton attributes,
 * falling back to primary blue and primary white, plus an optional icon placed into the text
 * through SpannableUtil. setEnabled swaps the background between that color and the disabled
 * color, and setTrackingColor applies a separate tracking palette. The colors live in fields that
 * are ready only after the super constructor returns, so each constructor reapplies the enabled
 * state at its end.
 */
package it.welvotor.tss.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import it.welvotor.tss.R;
import it.welvotor.tss.util.SpannableUtil;

public class WelvotorButton extends AppCompatButton {

    /**
     * Field initializers run after the super constructor, so a setEnabled call made during it sees
     * these as null.
     */
    private ColorStateList backgroundColor = getColor(R.color.primary_blue);
    private ColorStateList textColor = getColor(R.color.primary_white);
    private Drawable image;


    public WelvotorButton(Context context) {
        super(context);
        setEnabled(isEnabled());
    }

    public WelvotorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WelvotorButton);
        // A missing attribute returns null and overwrites the initializer's default, which is why
        // both colors are checked again below.
        backgroundColor = attributes.getColorStateList(0);
        textColor = attributes.getColorStateList(1);
        image = attributes.getDrawable(2);
        attributes.recycle();

        if (backgroundColor == null) {
            backgroundColor = getColor(R.color.primary_blue);
        }
        if (textColor == null) {
            textColor = getColor(R.color.primary_white);
        }
        if (image != null) {
            // mutate gives this drawable its own state, so tinting it to the text color leaves
            // other uses of the same resource unchanged.
            image.mutate();
            DrawableCompat.setTint(image, textColor.getDefaultColor());
            setText(SpannableUtil.image(image, getText()));
        }

        // Applies the colors of the state, which the enabled attribute may have set.
        setEnabled(isEnabled());
        // With no transformation method, the text and any image span in it are shown as set rather
        // than transformed, for example to all caps.
        setTransformationMethod(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The super constructor calls this for the enabled attribute before the colors are set;
        // the constructors apply the state once they are.
        if (textColor == null) return;

        // The text color is the same in both states; only the background tint changes.
        setBackgroundTint(enabled ? backgroundColor : getColor(R.color.button_disabled));
        setTextColor(textColor);

    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    /**
     * disabled takes precedence; tracking only picks the color when disabled is false.
     */
    public void setTrackingColor(boolean tracking, boolean disabled) {
        if (disabled)
            setBackgroundTintList(getColor(R.color.button_disabled));
        else
            setBackgroundTint(getColor(tracking ? R.color.tracking_enabled : R.color.tracking_disabled));
    }

    public void setBackgroundTint(ColorStateList list) {
        ViewCompat.setBackgroundTintList(this, list);
    }

    public ColorStateList getColor(int colorId) {
        // The theme-aware overload exists from API 23; older levels use the one without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColorStateList(colorId, getContext().getTheme());
        } else {
            return getResources().getColorStateList(colorId);
        }
    }
}
