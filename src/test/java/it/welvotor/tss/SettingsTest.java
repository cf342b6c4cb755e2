/*
 * Drives the settings screen of a logged-in MainActivity against the test backend. Each test opens
 * it from the menu, changes or inspects the language, status localisation and tracking controls,
 * then leaves through the toolbar's back icon. The checks then read the server's data under its
 * lock, the local Room configuration and the activity's private preferences, so a saved change
 * must show up in each of these.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.suke.widget.SwitchButton;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.Data;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.fragment.SettingsFragment;
import it.welvotor.tss.receiver.TrackingTimer;
import it.welvotor.tss.service.TrackingLocalService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestCase {

    private static View openSettings(MainActivity main) {
        // Fails at once if the menu does not put SettingsFragment on top, so later lookups never
        // run against another screen's views.
        main.findViewById(R.id.menu_settings).performClick();
        assertTrue(top(main) instanceof SettingsFragment);
        return top(main).getView();
    }

    /** Taps the toolbar's back icon, which saves the settings on the server, and waits for the close. */
    private static void leave(MainActivity main, View settings) {
        settings.findViewById(R.id.toolbar).findViewById(R.id.left_icon).performClick();
        // The save is asynchronous; waiting for the empty fragment stack keeps every later server
        // check after the request has landed.
        waitFor("settings saved and closed", () -> top(main) == null);
    }

    private Data.Device device(String user) {
        // The server's data is read under its own lock, as in every test here; get() fails the
        // test if the user has no device.
        synchronized (server.data()) {
            return server.data().devices.values().stream().filter(d -> user.equals(d.user)).findFirst().get();
        }
    }

    @Test
    public void languageStatusLocalisationAndTrackingAreAppliedAndSavedOnLeaving() {
        MainActivity main = loginAnnaTermsAgreed();
        View settings = openSettings(main);
        TextView language = settings.findViewById(R.id.language_name);
        // This account starts in Italian; choosing list position 1 below must switch it to "en".
        assertEquals("it", language.getText().toString());
        language.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        assertEquals("en", language.getText().toString());

        // toggle(false) is a tap without the animation: the listeners hear it at once.
        ((SwitchButton) settings.findViewById(R.id.status_localization)).toggle(false);
        ((SwitchButton) settings.findViewById(R.id.tracking)).toggle(false);
        Application app = RuntimeEnvironment.getApplication();
        // Switching tracking off leaves two traces: a started TrackingLocalService and a broadcast
        // to TrackingTimer whose tracking type extra is TRACKING_START.
        assertEquals(TrackingLocalService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && TrackingTimer.class.getName().equals(i.getComponent().getClassName())
                && WelvotorConstants.TRACKING_START.equals(i.getStringExtra(WelvotorConstants.TRACKING_TYPE))));

        leave(main, settings);
        synchronized (server.data()) {
            assertEquals("en", server.data().users.stream().filter(u -> u.email.equals(ANNA)).findFirst().get().language);
        }
        // The status localisation switch turned off reaches the server as the device's stateLoc
        // set to false.
        assertEquals(Boolean.FALSE, device(ANNA).stateLoc);
        assertEquals("en", db().configurationDao().get().settings.userInfo.language);
        // The default of true means this passes only if false was really stored.
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).getBoolean(WelvotorConstants.TRAVEL_STATE_LOCALZIZZATION, true));
    }

    /**
     * A locked tracking cannot be switched, and an untouched screen shows the stored status
     * localisation preference and sends it back as it is.
     */
    @Test
    public void storedPreferenceAndTrackingLockAreShownAndKept() {
        MainActivity main = loginAnnaTermsAgreed();
        // commit() writes synchronously, so the screen opened below reads false when it is built.
        main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(WelvotorConstants.TRAVEL_STATE_LOCALZIZZATION, false).commit();
        // The LOCK_TRACKING event with true is what disables the tracking switch checked below.
        EventManager.trigger(WelvotorConstants.LOCK_TRACKING, true);
        View settings = openSettings(main);
        assertFalse(settings.findViewById(R.id.tracking).isEnabled());
        assertTrue(settings.findViewById(R.id.status_localization).isEnabled());
        assertFalse(((SwitchButton) settings.findViewById(R.id.status_localization)).isChecked());
        leave(main, settings);
        // Nothing was touched, yet false goes out: the stored preference is sent as it is.
        assertEquals(Boolean.FALSE, device(ANNA).stateLoc);
    }

    /** Without the View Trips claim the switch is disabled, and the unset preference still goes out as on. */
    @Test
    public void disabledStatusLocalisationSendsTheStoredPreference() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        View settings = openSettings(main);
        assertFalse(settings.findViewById(R.id.status_localization).isEnabled());
        leave(main, settings);
        // No preference is stored for this account, so the value sent falls back to true.
        assertEquals(Boolean.TRUE, device(MARCO).stateLoc);
    }
}
