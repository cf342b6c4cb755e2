package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.DisplayErrorFragment;
import it.welvotor.tss.fragment.LoginFragment;
import it.welvotor.tss.model.User;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestCase {

    @Test
    public void loginStoresTheUserAndConfigurationAndShowsTheHome() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        assertNull(top(main));
        User user = db().userDao().getUser();
        assertEquals(MARCO, user.userName);
        assertEquals(MARCO_PASSWORD, user.password);
        assertTrue(db().configurationDao().get().settings.policiesAgreed);
        waitFor("home alerts", () -> ((RecyclerView) main.findViewById(R.id.alerts_list)).getAdapter() != null);
    }

    @Test
    public void refusedLoginShowsTheServersError() {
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
        EventManager.trigger("logout");
        EventManager.trigger("logout");
        waitFor("login screen", () -> top(main) instanceof LoginFragment);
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
            server.data().tokens.forEach(t -> t.expires = new Date(0));
        }
        RecyclerView alerts = main.findViewById(R.id.alerts_list);
        alerts.setAdapter(null);
        main.initView();
        waitFor("home list after the refresh", () -> alerts.getAdapter() != null);
        waitForNetwork();
        assertNotEquals(oldToken, db().userDao().getUser().getAccessToken());
        assertEquals(MARCO_PASSWORD, db().userDao().getUser().password);
    }
}
