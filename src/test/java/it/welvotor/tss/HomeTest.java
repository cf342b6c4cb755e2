/*
 * Drives the home screen after login. Its alert and news lists fill from the fake server, a tapped
 * row opens its detail, and menu entries for claims the user lacks open nothing. Back presses go
 * to the top fragment first: the login screen keeps the press, and from a list the press returns
 * to the home. A null top(main) is what these tests take as the home with no fragment on top.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.AlertDetailFragment;
import it.welvotor.tss.fragment.AlertListFragment;
import it.welvotor.tss.fragment.LoginFragment;
import it.welvotor.tss.fragment.NewsDetailFragment;
import it.welvotor.tss.fragment.NewsListFragment;

import org.junit.Test;

public class HomeTest extends AppTestCase {

    @Test
    public void homeListsComeFromTheServerAndOnlyClaimedMenuEntriesOpen() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        RecyclerView alerts = main.findViewById(R.id.alerts_list);
        RecyclerView news = main.findViewById(R.id.news_list);
        // The lists fill asynchronously; waiting for child views also ensures rows exist for
        // getChildAt below.
        waitFor("home lists", () -> alerts.getChildCount() > 0 && news.getChildCount() > 0);
        // Five alerts and four news items are what the fake server returns for MARCO.
        assertEquals(5, alerts.getAdapter().getItemCount());
        assertEquals("FRA", text(alerts.getChildAt(0), R.id.code));
        assertEquals(4, news.getAdapter().getItemCount());
        assertEquals("The app now shows trip steps", text(news.getChildAt(0), R.id.text));

        alerts.getChildAt(0).performClick();
        assertTrue(top(main) instanceof AlertDetailFragment);
        // Back from each detail returns to the home, so the next list's row can be tapped.
        main.onBackPressed();
        news.getChildAt(0).performClick();
        assertTrue(top(main) instanceof NewsDetailFragment);
        main.onBackPressed();

        // MARCO lacks these claims: the taps open nothing.
        for (int entry : new int[]{R.id.menu_support, R.id.menu_courses, R.id.menu_chat, R.id.menu_my_status}) {
            main.findViewById(entry).performClick();
            assertNull(top(main));
        }
        main.findViewById(R.id.menu_news).performClick();
        assertTrue(top(main) instanceof NewsListFragment);
    }

    @Test
    public void backPressIsLeftToTheTopFragment() {
        MainActivity start = startMain(true);
        start.onBackPressed();
        // The activity opens on the login screen, and a back press there leaves the login fragment
        // on top.
        assertTrue("the login screen keeps the back press", top(start) instanceof LoginFragment);
        // The activity must not finish either, so the press was not passed on to close it.
        assertFalse(start.isFinishing());

        MainActivity main = login(MARCO, MARCO_PASSWORD);
        main.findViewById(R.id.menu_alerts).performClick();
        assertTrue(top(main) instanceof AlertListFragment);
        main.onBackPressed();
        assertNull(top(main));
    }

    /**
     * Also used by NewsTest; the cast means the id must name a TextView inside the given view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
