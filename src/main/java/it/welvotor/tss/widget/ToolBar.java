/*
 * Provides a title bar from the toolbar layout with a left icon, an optional right icon and a
 * title first taken from the ToolBar attributes. Callers attach actions to either icon through
 * Consumer callbacks. The right icon starts hidden until showRightIcon(true) is called.
 */
package it.welvotor.tss.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.welvotor.tss.R;

import java8.util.function.Consumer;

public class ToolBar extends RelativeLayout {

    private ImageView leftIcon;
    private ImageView rightIcon;
    private final LinearLayout rightIconContainer;
    private TextView title;

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.toolbar, this);

        leftIcon = view.findViewById(R.id.left_icon);
        rightIcon = view.findViewById(R.id.right_icon);
        title = view.findViewById(R.id.title);
        rightIconContainer = view.findViewById(R.id.right_icon_container);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ToolBar);
        // Index 0 of the ToolBar styleable is the title; a missing attribute yields null, which
        // shows as an empty title.
        title.setText(attributes.getString(0));
        attributes.recycle();

        showRightIcon(false);
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    /**
     * Left icon tap listener
     */
    public void leftIconTapListener(Consumer<Void> action) {
        // Consumer<Void> carries no data, so the action is always given null; each call replaces
        // the previous listener.
        leftIcon.setOnClickListener(v -> action.accept(null));
    }

    /**
     * Right icon tap listener
     */
    public void rightIconTapListener(Consumer<Void> action) {
        rightIcon.setOnClickListener(v -> action.accept(null));
    }

    public void showRightIcon(boolean show) {
        // INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
        rightIcon.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
