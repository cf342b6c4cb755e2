package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.suke.widget.SwitchButton;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.AlertDetailFragment;
import it.welvotor.tss.fragment.AlertListFragment;
import it.welvotor.tss.fragment.FiltersFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AlertsTest extends AppTestCase {

    /** Opens the list from the menu and waits for its rows: the last 24 hours by default. */
    static RecyclerView openList(MainActivity main, int menuEntry, int rows) {
        main.findViewById(menuEntry).performClick();
        RecyclerView list = top(main).getView().findViewById(R.id.list_slider);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * Applies a text filter and the "Near my position" switch through the toolbar's filter screen;
     * returns the list shown after it.
     */
    static RecyclerView filter(MainActivity main, String text, boolean near, int rows) {
        top(main).getView().findViewById(R.id.right_icon).performClick();
        View filters = top(main).getView();
        assertTrue(top(main) instanceof FiltersFragment);
        ((TextInputLayout) filters.findViewById(R.id.filter_text)).getEditText().setText(text);
        SwitchButton nearMe = filters.findViewById(R.id.filter_localized);
        if (nearMe.isChecked() != near) nearMe.toggle(false);
        filters.findViewById(R.id.apply_button).performClick();
        waitFor("filtered list", () -> !(top(main) instanceof FiltersFragment)
                && ((RecyclerView) top(main).getView().findViewById(R.id.list_slider)).getChildCount() == rows);
        return top(main).getView().findViewById(R.id.list_slider);
    }

    /**
     * Picks the oldest date on the filter screen showing, then taps the date's clear icon; returns
     * the label the date shows then.
     */
    static String clearedDateLabel(MainActivity main) {
        TextInputLayout date = top(main).getView().findViewById(R.id.filter_date_from);
        date.getEditText().requestFocus();
        waitFor("date options", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.label_filters_last_72_hours), date.getEditText().getText().toString());
        date.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        return date.getEditText().getText().toString();
    }

    /** Near Paris, within the server's 1000 km, the list leaves Nairobi out until the switch is off. */
    @Test
    public void alertListFromTheMenuIsFilteredOnTheServer() {
        simulateLocation(48.86, 2.35); // Paris
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        openList(main, R.id.menu_alerts, 2);
        RecyclerView list = filter(main, "strike", true, 1);
        assertTrue(top(main) instanceof AlertListFragment);
        assertEquals("France", HomeTest.text(list.getChildAt(0), R.id.country));
        filter(main, "", false, 3);
    }

    @Test
    public void theDatesClearIconGoesBackToTheLast24Hours() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        openList(main, R.id.menu_alerts, 3);
        top(main).getView().findViewById(R.id.right_icon).performClick();
        assertEquals(main.getString(R.string.label_filters_last_24_hours), clearedDateLabel(main));
    }

    @Test
    public void alertDetailShowsTheAlertUnderTheLoaderAndTheServerMarksItRead() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        RecyclerView list = openList(main, R.id.menu_alerts, 3);
        View loader = main.findViewById(R.id.main_loader);
        synchronized (server.data()) { // the server answers once the block ends
            list.getChildAt(0).performClick();
            assertTrue(top(main) instanceof AlertDetailFragment);
            assertEquals(View.VISIBLE, loader.getVisibility());
        }
        TextView title = top(main).getView().findViewById(R.id.title);
        waitFor("alert shown", () -> title.length() > 0);
        assertEquals("Transport strike", title.getText().toString());
        assertEquals(View.GONE, loader.getVisibility());
        synchronized (server.data()) {
            assertTrue(server.data().devices.values().stream()
                    .anyMatch(d -> MARCO.equals(d.user) && d.readAlerts.contains(102L)));
        }
    }
}
