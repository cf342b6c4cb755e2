/*
 * Covers login and what follows. A successful login stores the user, with the password encrypted
 * through KeystoreCipher, and the configuration with policies agreed; a refused one shows the
 * server's error and stores no user. A logout event clears the user and returns to login, an
 * expired token is refreshed and the call retried, and Remember me keeps an encrypted password in
 * shared preferences. Failures of the device-info call end on a login or error screen with the
 * loader hidden; the fake server's data and its faults map are set before the calls run.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.DisplayErrorFragment;
import it.welvotor.tss.fragment.LoginFragment;
import it.welvotor.tss.model.User;
import it.welvotor.tss.util.KeystoreCipher;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestCase {

    @Test
    public void loginStoresTheUserAndConfigurationAndShowsTheHome() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        assertNull(top(main));
        User user = db().userDao().getUser();
        assertEquals(MARCO, user.userName);
        // The stored value differs from the password, yet decrypts back to it.
        assertNotEquals("stored encrypted", MARCO_PASSWORD, user.password);
        assertEquals(MARCO_PASSWORD, KeystoreCipher.decrypt(user.password));
        assertTrue(db().configurationDao().get().settings.policiesAgreed);
        waitFor("home alerts", () -> ((RecyclerView) main.findViewById(R.id.alerts_list)).getAdapter() != null);
    }

    @Test
    public void refusedLoginShowsTheServersError() {
        // The server refuses the wrong password, the error screen shows its message, and no user
        // is stored.
        MainActivity main = login(MARCO, "wrong");
        assertTrue(top(main) instanceof DisplayErrorFragment);
        TextView message = top(main).getView().findViewById(R.id.message);
        assertTrue(message.getText().length() > 0);
        assertNull(db().userDao().getUser());
    }

    /** Two "logout" events, as a dead session's two home calls give, open one login screen: one login closes it. */
    @Test
    public void logoutClearsTheUserAndShowsLogin() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        // Two triggers must still give a single login screen, so one login below is enough to
        // reach the home.
        EventManager.trigger("logout");
        EventManager.trigger("logout");
        waitFor("login screen", () -> top(main) instanceof LoginFragment);
        // Lets the logout's network calls finish before the user is checked as cleared.
        waitForNetwork();
        assertNull(db().userDao().getUser());
        enterCredentials(main, MARCO, MARCO_PASSWORD);
        waitForNetwork();
        assertNull(top(main));
    }

    /** The server's "Unauthorized" dialog after the device-info call leads to a login screen free of the loader. */
    @Test
    public void refusedDeviceInfoLeavesAUsableLoginScreen() {
        synchronized (server.data()) {
            // A token lifetime of 0 makes the token expire at once, so the device-info call after
            // login is refused with the "Unauthorized" dialog.
            server.data().tokenLifetimeSec = 0;
        }
        MainActivity main = startMain(true);
        enterCredentials(main, MARCO, MARCO_PASSWORD);
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNetwork();
        assertTrue(top(main) instanceof LoginFragment);
        assertEquals(View.GONE, main.findViewById(R.id.main_loader).getVisibility());
    }

    @Test
    public void expiredTokenIsRefreshedStoredAndTheRequestRetried() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        String oldToken = db().userDao().getUser().getAccessToken();
        synchronized (server.data()) {
            // Expiring every token on the server forces the next call to refresh it.
            server.data().tokens.forEach(t -> t.expires = new Date(0));
        }
        RecyclerView alerts = main.findViewById(R.id.alerts_list);
        // Clearing the adapter lets the wait below see the list rebuilt by initView, which runs
        // the call with the expired token.
        alerts.setAdapter(null);
        main.initView();
        waitFor("home list after the refresh", () -> alerts.getAdapter() != null);
        waitForNetwork();
        // The refreshed token replaces the old one in the database, and the stored password still
        // decrypts.
        assertNotEquals(oldToken, db().userDao().getUser().getAccessToken());
        assertEquals(MARCO_PASSWORD, KeystoreCipher.decrypt(db().userDao().getUser().password));
    }

    /** Remember me keeps the password encrypted, and the next login screen shows it filled in. */
    @Test
    public void rememberMeKeepsThePasswordEncrypted() {
        MainActivity main = startMain(true);
        ((CheckBox) main.findViewById(R.id.remember_me)).setChecked(true);
        enterCredentials(main, MARCO, MARCO_PASSWORD);
        waitFor("login", () -> top(main) == null);
        // The default is the plain password, so a missing key also fails the assertNotEquals.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("it.welvotor.tss", Context.MODE_PRIVATE)
                .getString("remember_me_psw", MARCO_PASSWORD);
        assertNotEquals("stored encrypted", MARCO_PASSWORD, stored);
        EventManager.trigger("logout");
        waitFor("login screen", () -> top(main) instanceof LoginFragment);
        // After logout, the login form shows the remembered password decrypted in the password
        // field.
        assertEquals(MARCO_PASSWORD, ((TextInputLayout) main.findViewById(R.id.password_field)).getEditText().getText().toString());
    }

    /** The device-info call lost on the network fails the login: its error shows, and the loader goes. */
    @Test
    public void deviceInfoLostOnTheNetworkFailsTheLogin() {
        // The fault is keyed by method and path, so only the device-info call is affected.
        server.faults.put("post /api/device/deviceinfo", 0);
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        assertTrue(top(main) instanceof DisplayErrorFragment);
        assertEquals(View.GONE, main.findViewById(R.id.main_loader).getVisibility());
    }
}
