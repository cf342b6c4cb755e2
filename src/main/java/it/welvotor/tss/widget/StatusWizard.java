/*
 * Draws a horizontal row of step indicators inside step_container, one per Step. Each indicator is
 * a small RelativeLayout stacking a tinted circle, a hidden loading spinner and the step icon. The
 * addStep overloads append steps, optionally clearing the row first. enabled then colors steps
 * before the active index as done, the active one as current and later ones as disabled and
 * unclickable, while changeStepLoadingState swaps a step's icon for its spinner. Later methods
 * find children by position in the row and by their string tags, so the row must hold only views
 * built by addStep.
 */
package it.welvotor.tss.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.TravelStateStep;
import it.welvotor.tss.util.MetricsUtil;
import it.welvotor.tss.util.UIUtil;

import java.util.Arrays;

import java8.util.function.Consumer;

public class StatusWizard extends RelativeLayout {

    private LinearLayout stepContainer;
    private Context context;

    public StatusWizard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = inflate(context, R.layout.status_wizard, this);
        stepContainer = view.findViewById(R.id.step_container);
    }

    /**
     * Varargs form; with clean true the existing steps are removed before the new ones are
     * appended.
     */
    public void addStep(boolean clean, Step... step) {
        if (clean) {
           stepContainer.removeAllViews();
        }
        addStep(Arrays.asList(step));
    }

    public void addStep(boolean clean, Iterable<Step> step) {
        if (clean) {
            stepContainer.removeAllViews();
        }
        addStep(step);
    }

    public void addStep(Iterable<Step> step) {
        // Each step builds one container whose children are added circle, loader, icon, so the
        // spinner and icon draw over the circle; the tags let later methods find them without
        // keeping references.
        for (Step action: step) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams circleLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams actionLayoutParams =
                    new RelativeLayout.LayoutParams(MetricsUtil.dp(context, 20.0F), MetricsUtil.dp(context, 20.0F));
            RelativeLayout.LayoutParams actionLoaderParams =
                    new RelativeLayout.LayoutParams(MetricsUtil.dp(context, 20.0F), MetricsUtil.dp(context, 20.0F));

            ImageView stepNumberImageView = new ImageView(context);
            stepNumberImageView.setTag("IMAGE_ICON");
            actionLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
            stepNumberImageView.setLayoutParams(actionLayoutParams);
            stepNumberImageView.setImageDrawable(context.getDrawable(action.getIcon()));

            // The spinner starts GONE and appears only through changeStepLoadingState; it uses the
            // same MetricsUtil.dp(context, 20.0F) size as the icon, and both are centered in the
            // container.
            ProgressBar loader = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            loader.setTag("LOADER");
            actionLoaderParams.addRule(CENTER_IN_PARENT, TRUE);
            loader.setLayoutParams(actionLoaderParams);
            loader.setIndeterminate(true);
            loader.setIndeterminateTintList(UIUtil.getColorStateList(getContext(), R.color.primary_white));
            loader.setVisibility(GONE);

            ImageView imageView = new ImageView(context);
            imageView.setTag("SHAPE_CIRCLE");
            circleLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
            imageView.setLayoutParams(circleLayoutParams);
            imageView.setImageDrawable(context.getDrawable(R.drawable.shape_circle));

            RelativeLayout container = new RelativeLayout(context);
            params.weight = 0.25F;
            container.setLayoutParams(params);
            container.addView(imageView);
            container.addView(loader);
            container.addView(stepNumberImageView);
            container.setOnClickListener(v -> {
                // A tap reaches the step's consumer only while the container is enabled and its
                // spinner is hidden, so a step disabled by enabled, or one that is loading,
                // ignores taps.
                if (container.isEnabled() && loader.getVisibility() != VISIBLE) {
                    action.onClick.accept(action.step);
                }
            });

            stepContainer.addView(container);
        }
    }

    /**
     * Recolors every circle primary blue but leaves the enabled flags and spinners as they are.
     */
    public void clean() {
        for (int i = 0 ; i < stepContainer.getChildCount(); i++) {
            RelativeLayout stepView = (RelativeLayout) stepContainer.getChildAt(i);
            changeStepColorState(stepView, R.color.primary_blue);
        }
    }

    /**
     * Resets every spinner and enables each step before choosing its color. With three steps and
     * active 1, step 0 turns green_support, step 1 primary blue, and step 2 button_disabled and
     * disabled. A negative active disables every step, while one at or past the count marks every
     * step green.
     */
    public void enabled(int active) {
        for (int i = 0 ; i < stepContainer.getChildCount(); i++) {
            RelativeLayout stepView = (RelativeLayout) stepContainer.getChildAt(i);
            changeStepLoadingState(stepView, false);
            stepView.setEnabled(true);
            if (i < active) {
                changeStepColorState(stepView, R.color.green_support);
            } else if (i == active) {
                changeStepColorState(stepView, R.color.primary_blue);
            } else {
                stepView.setEnabled(false);
                changeStepColorState(stepView, R.color.button_disabled);
            }
        }
    }

    public void changeStepColorState(RelativeLayout layout, int color) {
        ImageView imageView = layout.findViewWithTag("SHAPE_CIRCLE");
        imageView.setImageTintList(UIUtil.getColorStateList(getContext(), color));
    }

    /**
     * getChildAt gives null for a position outside the row, which then fails at the tag lookup.
     */
    public void changeStepLoadingState(int step, boolean show) {
        RelativeLayout layout = (RelativeLayout) stepContainer.getChildAt(step);
        changeStepLoadingState(layout, show);
    }

    public void changeStepLoadingState(RelativeLayout layout, boolean show) {
        ImageView image = layout.findViewWithTag("IMAGE_ICON");
        ProgressBar loader = layout.findViewWithTag("LOADER");
        if (show) {
            loader.setVisibility(VISIBLE);
            image.setVisibility(GONE);
        } else {
            image.setVisibility(VISIBLE);
            loader.setVisibility(GONE);
        }
    }

    /**
     * Pairs a TravelStateStep with the consumer that receives it when its indicator is tapped; the
     * outer class reads both fields directly.
     */
    public static class Step {
        private TravelStateStep step;
        private Consumer<TravelStateStep> onClick;

        public Step(TravelStateStep step, Consumer<TravelStateStep> onClick) {
            this.step = step;
            this.onClick = onClick;
        }

        public int getIcon() {
            return step.getIcon();
        }
    }

}
