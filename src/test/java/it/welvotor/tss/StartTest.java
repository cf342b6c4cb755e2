/*
 * Checks the splash screen's hand-off: after one second of main-looper time, SplashScreen has
 * started MainActivity with REQUEST_LOGIN set and is finishing.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.activity.SplashScreen;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestCase {

    @Test
    public void splashOpensMainActivityAskingForLoginAfterOneSecond() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advancing the looper by a second runs the delayed start; without it no activity would
        // have been started yet.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("REQUEST_LOGIN", false));
        assertTrue(splash.isFinishing());
    }
}
