/*
 * Checks the travel-state flow against the backend under Robolectric. The home StatusWizard and
 * the my-status screen each send their steps, and serverSteps() reads back what the backend stored
 * for the test user. A third test builds a StatusWizard on its own to check which steps are
 * coloured which way and which accept taps. The UI tests poll with waitFor until the replies have
 * been handled.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.constants.TravelStateStep;
import it.welvotor.tss.fragment.MyStatusDetailFragment;
import it.welvotor.tss.widget.StatusWizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TravelStatusTest extends AppTestCase {

    /** The steps of ANNA's travels on the server, in order. */
    private List<Integer> serverSteps() {
        // Gives the steps of all the user's travels, flattened in list order and read under the
        // data lock so a request in progress cannot change them midway.
        synchronized (server.data()) {
            return server.data().travels.stream().filter(t -> ANNA.equals(t.user))
                    .flatMap(t -> t.items.stream()).map(i -> i.travelStep).collect(Collectors.toList());
        }
    }

    private static View step(ViewGroup wizard, int i) {
        // Gives the wizard's step view at index i, counted from 0 within step_container.
        return ((ViewGroup) wizard.findViewById(R.id.step_container)).getChildAt(i);
    }

    @Test
    public void homeWizardStepsReachTheServersTravel() {
        MainActivity main = loginAnnaTermsAgreed();
        StatusWizard wizard = main.findViewById(R.id.status_wizard);
        // With no travel in progress, the check-in step is disabled.
        waitFor("no travel shown", () -> !step(wizard, 1).isEnabled());
        step(wizard, 0).performClick();
        waitFor("started", () -> step(wizard, 1).isEnabled());
        step(wizard, 1).performClick();
        waitFor("checked in", () -> step(wizard, 2).isEnabled());
        // Start sends step 0 and check-in sends step 1.
        assertEquals(Arrays.asList(0, 1), serverSteps());
        synchronized (server.data()) {
            // There is one travel only, because step 1 went to the travel that step 0 opened
            // rather than to a new one.
            assertEquals(1, server.data().travels.size());
        }
    }

    /** Issue 8 item 3: each tap sends its step, then the screen shows the server's state and the loader stops. */
    @Test
    public void myStatusScreenStartsATripAndTakesItToArrival() {
        MainActivity main = loginAnnaTermsAgreed();
        View loader = main.findViewById(R.id.main_loader);
        main.findViewById(R.id.menu_my_status).performClick();
        assertTrue(top(main) instanceof MyStatusDetailFragment);
        View screen = top(main).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_travel_pane).getVisibility());

        List<Integer> sent = new ArrayList<>();
        // Runs from step 0 (start) through the ordinal of ARRIVED; the first tap is on the start
        // button and the rest on the next-step button.
        for (int step = 0; step <= TravelStateStep.ARRIVED.ordinal(); step++) {
            screen.findViewById(step == 0 ? R.id.start_new_trip : R.id.next_step_button).performClick();
            // The loader shows as soon as the tap sends its step, and it must be gone before the
            // server's state is checked.
            assertEquals(View.VISIBLE, loader.getVisibility());
            waitFor("step " + step + " answered", () -> loader.getVisibility() == View.GONE);
            sent.add(step);
            // After each tap the server holds every step sent so far, in order: [0], then [0, 1],
            // and so on.
            assertEquals(sent, serverSteps());
            assertEquals(View.GONE, screen.findViewById(R.id.start_travel_pane).getVisibility());
            // An active step hides its white circle.
            assertEquals(View.INVISIBLE, screen.findViewWithTag(String.valueOf(step)).findViewById(R.id.white_circle).getVisibility());
            // The following step, tagged step + 1, still shows its circle.
            assertEquals(View.VISIBLE, screen.findViewWithTag(String.valueOf(step + 1)).findViewById(R.id.white_circle).getVisibility());
        }
        // After ARRIVED, a completion dialog is the latest one shown.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.label_my_status_completed),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog leaves the screen, so no fragment is on top.
        assertNull(top(main));
    }

    /** Steps before the index are done (green), the index is next (blue), later ones ignore taps, as does a loading step. */
    @Test
    public void wizardEnablesStepsUpToTheIndex() {
        Context context = RuntimeEnvironment.getApplication();
        // Built with no attributes, it holds only the four steps added below.
        StatusWizard wizard = new StatusWizard(context, null);
        List<TravelStateStep> taps = new ArrayList<>();
        TravelStateStep[] steps = {TravelStateStep.STARTED, TravelStateStep.CHECKED_IN, TravelStateStep.LANDED, TravelStateStep.ARRIVED};
        for (TravelStateStep s : steps) {
            wizard.addStep(false, new StatusWizard.Step(s, taps::add));
        }
        // With index 2, steps 0 and 1 are done, step 2 is next and step 3 lies beyond.
        wizard.enabled(2);
        int[] colors = {R.color.green_support, R.color.green_support, R.color.primary_blue, R.color.button_disabled};
        for (int i = 0; i < steps.length; i++) {
            ImageView circle = step(wizard, i).findViewWithTag("SHAPE_CIRCLE");
            assertEquals(context.getColor(colors[i]), circle.getImageTintList().getDefaultColor());
            // Every step is tapped, but only the first three reach the taps list.
            step(wizard, i).performClick();
        }
        wizard.changeStepLoadingState(1, true);
        // Step 1 accepted a tap above but ignores this one while loading, so no second CHECKED_IN
        // is recorded.
        step(wizard, 1).performClick();
        assertEquals(Arrays.asList(TravelStateStep.STARTED, TravelStateStep.CHECKED_IN, TravelStateStep.LANDED), taps);
    }
}
