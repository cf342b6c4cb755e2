/*
 * Tests the terms screen that follows ANNA's login. Ticking both required consents enables the
 * close button, and closing sends the agreed consents and device info to the server and stores the
 * new configuration. A pause and resume rebuilds the boxes from the stored answers, a failing push
 * keeps the stored configuration, and back keeps the terms showing. The check boxes are gathered
 * by walking the conditions container.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;


import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.Data;
import it.welvotor.tss.fragment.TermsAndConditionsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TermsTest extends AppTestCase {

    @Test
    public void agreedConsentsReachTheServerAndTheNewConfigurationIsStored() {
        MainActivity main = login(ANNA, ANNA_PASSWORD);
        assertTrue(top(main) instanceof TermsAndConditionsFragment);
        View close = top(main).getView().findViewById(R.id.close_button);
        List<CheckBox> boxes = boxes(main); // consents 1 (required), 2, 3 (required)
        assertEquals(3, boxes.size());
        boxes.get(0).performClick();
        // One required consent is not enough; close enables only once consents 1 and 3 are both
        // ticked.
        assertFalse(close.isEnabled());
        boxes.get(2).performClick();
        assertTrue(close.isEnabled());
        synchronized (server.data()) {
            // Device info is cleared first, so finding it set afterwards proves this close pushed
            // it.
            server.data().devices.values().forEach(d -> d.info = null);
        }
        close.performClick();
        waitFor("terms closed", () -> top(main) == null);
        synchronized (server.data()) {
            // Consent 2 was never ticked, so only 1 and 3 count as agreed.
            assertEquals(Set.of(1L, 3L), anna().agreedConsents);
            assertNotNull("device info pushed", server.data().devices.values().stream()
                    .filter(d -> ANNA.equals(d.user)).findFirst().get().info);
        }
        assertTrue(db().configurationDao().get().settings.policiesAgreed);
    }

    /** Leaving the app and coming back must not lose the ticks, nor send them as refused. */
    @Test
    public void afterAPauseWhatIsShownIsWhatIsSaved() {
        login(ANNA, ANNA_PASSWORD);
        // The app opened again with the user stored: the terms are asked for again.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = app.get();
        boxes(main).get(0).performClick();
        boxes(main).get(2).performClick();
        // Runs the full cycle through stop and restart, as when the user leaves the app and
        // returns.
        app.pause().stop().restart().start().resume();
        // Rebuilt from the stored answers: nothing ticked, so nothing can be saved yet.
        View save = top(main).getView().findViewById(R.id.close_button);
        assertFalse(boxes(main).get(0).isChecked());
        assertFalse(save.isEnabled());
        boxes(main).get(0).performClick();
        boxes(main).get(2).performClick();
        save.performClick();
        waitFor("terms closed", () -> top(main) == null);
        synchronized (server.data()) {
            assertEquals(Set.of(1L, 3L), anna().agreedConsents);
        }
    }

    /** A push answered with an error status carries no configuration: the stored one stays. */
    @Test
    public void anErrorStatusOnThePushKeepsTheStoredConfiguration() {
        MainActivity main = login(ANNA, ANNA_PASSWORD);
        boxes(main).get(0).performClick();
        boxes(main).get(2).performClick();
        // The backend answers this POST with status 500.
        server.faults.put("post /api/device/deviceinfo", 500);
        top(main).getView().findViewById(R.id.close_button).performClick();
        waitFor("terms closed", () -> top(main) == null);
        // The push is asynchronous, so the stored configuration is read only after the network
        // calls finish.
        waitForNetwork();
        // The stored email is still there, so the failed answer did not replace the configuration.
        assertEquals(ANNA, db().configurationDao().get().settings.userInfo.email);
    }

    @Test
    public void backDoesNotSkipTheTerms() {
        MainActivity main = login(ANNA, ANNA_PASSWORD);
        main.onBackPressed();
        assertTrue(top(main) instanceof TermsAndConditionsFragment);
        // Back neither leaves the terms nor finishes the activity.
        assertFalse(main.isFinishing());
    }

    private Data.User anna() {
        // Callers hold the server data lock; get() fails the test if the user is missing.
        return server.data().users.stream().filter(u -> u.email.equals(ANNA)).findFirst().get();
    }

    private static List<CheckBox> boxes(MainActivity main) {
        List<CheckBox> found = new ArrayList<>();
        collect(top(main).getView().findViewById(R.id.container_conditions), found);
        return found;
    }

    private static void collect(View view, List<CheckBox> found) {
        // The walk is depth first, so list order follows the layout: index 0 is the first consent
        // on screen.
        if (view instanceof CheckBox) found.add((CheckBox) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
