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
import it.welvotor.tss.rest.api.AbstractRetrofit;

import java.util.Map;

import org.junit.Test;

public class CoursesTest extends AppTestCase {

    @Test
    public void aCourseIsPlayedInTheWebViewWithThePortalSessionOfTheUser() {
        MainActivity main = loginAnnaTermsAgreed();
        main.findViewById(R.id.menu_courses).performClick();
        RecyclerView list = top(main).getView().findViewById(R.id.recycler_view);
        waitFor("courses", () -> ReportsTest.texts(list, R.id.title).contains("First aid abroad"));
        int row = ReportsTest.texts(list, R.id.title).indexOf("First aid abroad");

        ReportsTest.row(list, row).performClick();
        assertTrue(top(main) instanceof CoursesWebView);
        WebView webView = top(main).getView().findViewById(R.id.webview);
        String play = AbstractRetrofit.webUrl() + "/Lms/PlayCourse?courseId=2";
        waitFor("course page", () -> play.equals(shadowOf(webView).getLastLoadedUrl()));

        String session;
        synchronized (server.data()) {
            Map<String, String> sessions = server.data().webSessions;
            assertEquals(1, sessions.size());
            assertEquals(ANNA, sessions.values().iterator().next());
            session = sessions.keySet().iterator().next();
        }
        String cookies = CookieManager.getInstance().getCookie(AbstractRetrofit.webUrl());
        assertTrue(cookies, cookies.contains(BackendServer.SESSION_COOKIE + "=" + session));
    }
}
