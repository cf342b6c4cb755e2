/*
 * Drives the courses screen against the server started for the test, and also checks MyCookieJar
 * alone. Opening a course moves the fragment stack to CoursesWebView, which loads the PlayCourse
 * URL with the portal session of the signed-in user. The test reads the server's live session map
 * and the WebView's CookieManager to check that both hold the same session. The server's faults
 * map makes chosen requests fail: a positive status is answered as that status, and 0 closes the
 * connection without an answer.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.BackendServer;
import it.welvotor.tss.fragment.CoursesWebView;
import it.welvotor.tss.fragment.DisplayErrorFragment;
import it.welvotor.tss.rest.api.AbstractRetrofit;
import it.welvotor.tss.util.MyCookieJar;

import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;

public class CoursesTest extends AppTestCase {

    @Test
    public void aCourseIsPlayedInTheWebViewWithThePortalSessionOfTheUser() {
        MainActivity main = loginAnnaTermsAgreed();
        main.findViewById(R.id.menu_courses).performClick();
        RecyclerView list = top(main).getView().findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test waits for the title and then finds its row by
        // title rather than by a fixed position.
        waitFor("courses", () -> ReportsTest.texts(list, R.id.title).contains("First aid abroad"));
        int row = ReportsTest.texts(list, R.id.title).indexOf("First aid abroad");

        ReportsTest.row(list, row).performClick();
        assertTrue(top(main) instanceof CoursesWebView);
        WebView webView = top(main).getView().findViewById(R.id.webview);
        String play = AbstractRetrofit.webUrl() + "/Lms/PlayCourse?courseId=2";
        // The shadow records the last loadUrl, and polling covers the sign-in requests that run
        // before the page loads.
        waitFor("course page", () -> play.equals(shadowOf(webView).getLastLoadedUrl()));

        String session;
        // The server changes this data on its own threads while holding the same lock, so reading
        // it unlocked could see a map in mid-change.
        synchronized (server.data()) {
            Map<String, String> sessions = server.data().webSessions;
            // Exactly one session, owned by ANNA, means the portal sign-in ran once and for this
            // user.
            assertEquals(1, sessions.size());
            assertEquals(ANNA, sessions.values().iterator().next());
            session = sessions.keySet().iterator().next();
        }
        String cookies = CookieManager.getInstance().getCookie(AbstractRetrofit.webUrl());
        // The cookie string is passed as the failure message, so a mismatch shows what the cookie
        // manager actually held.
        assertTrue(cookies, cookies.contains(BackendServer.SESSION_COOKIE + "=" + session));
    }

    /**
     * An error status on the list shows no course; the list, the sign-in page or the cookie request
     * lost on the network shows the error screen, whose retry goes back to the list.
     */
    @Test
    public void failuresOnTheWayToACourseShowTheError() {
        MainActivity main = loginAnnaTermsAgreed();
        // With status 500 the list request gets an error answer, and the screen stays on an empty
        // list instead of the error screen.
        server.faults.put("post /api/courses/list", 500);
        main.findViewById(R.id.menu_courses).performClick();
        waitForNetwork();
        assertEquals(List.of(), ReportsTest.texts(top(main).getView().findViewById(R.id.recycler_view), R.id.title));
        main.onBackPressed();

        // Status 0 closes the list request's connection, which leads to the error screen awaited
        // at the start of the loop.
        server.faults.put("post /api/courses/list", 0);
        main.findViewById(R.id.menu_courses).performClick();
        // Each pass waits for the error screen that the previous fault caused, clears the faults,
        // retries back to the list, then arms the next lost request and opens a course. The error
        // screen from the last armed fault is checked after the loop.
        for (String lost : new String[]{"get /account/login", "post /account/login"}) {
            waitFor("error screen", () -> top(main) instanceof DisplayErrorFragment);
            // Faults are cleared before retry so that the list loads again.
            server.faults.clear();
            top(main).getView().findViewById(R.id.retry).performClick();
            RecyclerView list = top(main).getView().findViewById(R.id.recycler_view);
            waitFor("courses", () -> ReportsTest.texts(list, R.id.title).contains("First aid abroad"));
            // The fault is armed only after the list has loaded, so only the way to the course
            // fails.
            server.faults.put(lost, 0);
            // Any row will do, since the failure is on the sign-in requests and not on the course
            // itself.
            ReportsTest.row(list, 0).performClick();
        }
        waitFor("error screen", () -> top(main) instanceof DisplayErrorFragment);
    }

    /** Cookies saved while the jar is read, as by another call's reply, leave the read whole. */
    @Test
    public void cookiesSavedDuringAReadLeaveItWhole() {
        HttpUrl url = HttpUrl.get(AbstractRetrofit.webUrl());
        MyCookieJar jar = new MyCookieJar();
        jar.saveFromResponse(url, List.of(Cookie.parse(url, "a=1")));
        for (Cookie cookie : jar.loadForRequest(url)) {
            // The save happens while the loop still iterates the list loadForRequest returned; a
            // ConcurrentModificationException from that loop would fail the test.
            jar.saveFromResponse(url, List.of(Cookie.parse(url, "b=2")));
        }
        // The jar held one cookie when the loop started, so the body ran once, and both a and b
        // must be present afterwards.
        assertEquals(2, jar.loadForRequest(url).size());
    }
}
