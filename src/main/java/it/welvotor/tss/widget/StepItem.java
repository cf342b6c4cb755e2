/*
 * Wraps the detail_step_item layout as one step row whose label and active marker are set from
 * code, looking each view up again on every call.
 */
package it.welvotor.tss.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import it.welvotor.tss.R;

public class StepItem extends RelativeLayout {

    private View view;

    public StepItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = inflate(context, R.layout.detail_step_item, this);
    }

    public void setText(CharSequence text) {
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);
    }

    public void setActive(boolean active) {
        CardView card = view.findViewById(R.id.white_circle);
        // Active hides the white_circle card with INVISIBLE, so the card keeps its space in the
        // layout.
        card.setVisibility(active ? INVISIBLE : VISIBLE);
    }
}
