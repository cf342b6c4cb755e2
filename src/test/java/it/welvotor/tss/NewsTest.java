/*
 * Uses AlertsTest's openList and filter helpers on the news list. A filter on "visa" leaves one
 * row, whose detail shows its content and title and marks the news as read for MARCO's device on
 * the server. Removing news 201 on the server after the list has loaded makes its row open the
 * error screen instead, with the loader hidden.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.DisplayErrorFragment;
import it.welvotor.tss.fragment.NewsDetailFragment;
import it.welvotor.tss.fragment.NewsListFragment;

import org.junit.Test;

public class NewsTest extends AppTestCase {

    @Test
    public void newsListIsFilteredOnTheServerAndARowOpensItsDetail() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        AlertsTest.openList(main, R.id.menu_news, 2);
        RecyclerView list = AlertsTest.filter(main, "visa", true, 1);
        assertTrue(top(main) instanceof NewsListFragment);
        assertEquals("Electronic travel authorisation required", HomeTest.text(list.getChildAt(0), R.id.text));
        list.getChildAt(0).performClick();
        assertTrue(top(main) instanceof NewsDetailFragment);
        TextView content = top(main).getView().findViewById(R.id.content);
        // The content arrives after the detail opens, so it is waited for before being compared.
        waitFor("news shown", () -> content.length() > 0);
        assertEquals("Apply at least 3 days before departure.", content.getText().toString());
        assertEquals("Visa rules for Kenya", HomeTest.text(top(main).getView(), R.id.title));
        synchronized (server.data()) {
            assertTrue(server.data().devices.values().stream()
                    .anyMatch(d -> MARCO.equals(d.user) && d.readNews.contains(202L)));
        }
    }

    @Test
    public void newsGoneFromTheServerShowsItsErrorInsteadOfTheDetail() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        RecyclerView list = AlertsTest.openList(main, R.id.menu_news, 2);
        synchronized (server.data()) {
            // Removed only after the list loaded, so the row still shows and its tap asks the
            // server for the missing news.
            server.data().news.removeIf(n -> n.id == 201);
        }
        list.getChildAt(0).performClick();
        waitFor("error screen", () -> top(main) instanceof DisplayErrorFragment);
        assertTrue(HomeTest.text(top(main).getView(), R.id.message).startsWith("News 201 not found."));
        assertEquals(View.GONE, main.findViewById(R.id.main_loader).getVisibility());
    }
}
