package it.welvotor.tss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.google.android.material.textfield.TextInputLayout;

import it.welvotor.tss.activity.MainActivity;

import it.welvotor.tss.backend.BackendServer;
import it.welvotor.tss.fragment.LoginFragment;
import it.welvotor.tss.store.AppDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for every test: a fresh stand-in backend on 127.0.0.1 that the app is pointed at,
 * the manifest's providers, the Android Keystore, and the app's process-wide singletons cleared as a new
 * process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final File DATA = new File("stubs/backend/data.json");
    /** Every claim, terms not yet agreed. */
    public static final String ANNA = "anna.bianchi@acme.example";
    public static final String ANNA_PASSWORD = "Passw0rd!";
    /** Alerts, news and country reports only, terms agreed. */
    public static final String MARCO = "marco.rossi@globex.example";
    public static final String MARCO_PASSWORD = "Secret#2024";

    static {
        // Retrofit picks its platform by this name: on a phone ("Dalvik") it delivers replies on the
        // main looper, as the app expects.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected BackendServer server;

    @Before
    public void startHost() throws Exception {
        server = BackendServer.start(DATA);
        System.setProperty("tss.base.url", server.baseUrl());
        System.setProperty("tss.base.url.web", server.baseUrl().replaceAll("/$", ""));
        for (String name : new String[]{"rest.api.AuthenticationServiceImpl", "rest.api.ApiTracking",
                "rest.api.TravelStateServiceImpl", "rest.api.DeviceServiceImpl", "rest.api.ReportsServiceImpl",
                "rest.api.SupportServiceImpl", "util.DeviceInfo", "fragment.ListFragment", "EventManager",
                "service.ListServiceImpl", "receiver.TrackingTimer", "util.MyCookieJar", "activity.MainActivity",
                "store.AppDatabase"}) {
            resetStatics(Class.forName("it.welvotor.tss." + name));
        }
        ManifestProviders.install();
        AndroidKeyStoreProvider.install();
    }

    /** Opens MainActivity as SplashScreen does, with the location permission already granted. */
    protected MainActivity startMain(boolean requestLogin) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.REQUEST_LOGIN, requestLogin);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Gives the GPS provider a fix taken now, which becomes the device's last known location. */
    protected static void simulateLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** Logs in through the login screen and waits until it has closed. */
    protected MainActivity login(String email, String password) {
        MainActivity main = startMain(true);
        enterCredentials(main, email, password);
        waitFor("login", () -> !(top(main) instanceof LoginFragment));
        waitForNetwork();
        return main;
    }

    /** Fills the login screen showing and taps "Log in". */
    protected static void enterCredentials(MainActivity main, String email, String password) {
        ((TextInputLayout) main.findViewById(R.id.email_field)).getEditText().setText(email);
        ((TextInputLayout) main.findViewById(R.id.password_field)).getEditText().setText(password);
        main.findViewById(R.id.login_button).performClick();
    }

    /** Logs ANNA in with her consents already agreed on the server, so the terms do not cover the home. */
    protected MainActivity loginAnnaTermsAgreed() {
        synchronized (server.data()) {
            server.data().users.stream().filter(u -> u.email.equals(ANNA))
                    .forEach(u -> u.agreedConsents.addAll(List.of(1L, 2L, 3L)));
        }
        return login(ANNA, ANNA_PASSWORD);
    }

    /** The fragment showing over the home, or null. */
    protected static Fragment top(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** The app's database, as the app opens it. */
    protected static AppDatabase db() {
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "welvotor_db")
                .allowMainThreadQueries().build();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Sets a class's static state back to what a new process starts with. */
    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            field.setAccessible(true);
            Class<?> t = field.getType();
            if (t == long.class) field.setLong(null, -1);
            else if (t == List.class) ((List<?>) field.get(null)).clear(); // of the kind the class chose
            else if (!field.getName().equals("TAG")) field.set(null, null);
        }
    }

    /**
     * Waits until no call is under way and every reply has been delivered, twice in a row, since a
     * reply may start the next call. OkHttp names its worker thread after the call it runs.
     */
    public static void waitForNetwork() {
        for (int i = 0; i < 2; i++) {
            waitFor("calls under way", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("OkHttp http")));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Retrofit delivers its replies, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
