/*
 * Covers the support flow for a user who has already agreed to the terms. The list loads the
 * server's requests, a new request is posted and its server id is shown, and the list pages,
 * filters and opens a detail. A request with settings must also serialize. Server data is read
 * under its lock, and waitFor holds each check until the asynchronous screen is ready.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.Data;
import it.welvotor.tss.fragment.FiltersSupportFragment;
import it.welvotor.tss.fragment.SupportFormDetailFragment;
import it.welvotor.tss.fragment.SupportFormRequestFragment;
import it.welvotor.tss.fragment.SupportListFragment;
import it.welvotor.tss.fragment.SupportThankyouFragment;
import it.welvotor.tss.rest.api.model.Policy;
import it.welvotor.tss.rest.api.model.PolicyUserConsentModel;
import it.welvotor.tss.rest.api.model.Settings;
import it.welvotor.tss.rest.api.model.SupportReq;
import it.welvotor.tss.rest.api.model.UserInfo;
import it.welvotor.tss.service.TrackingLocalService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SupportTest extends AppTestCase {

    @Test
    public void aNewRequestReachesTheServerShowsItsCodeAndLocksTracking() {
        MainActivity main = openSupport();
        RecyclerView list = top(main).getView().findViewById(R.id.list_slider);
        // The seeded data holds one request for this user, so the list starts with exactly that
        // row.
        waitFor("requests", () -> rows(list).equals(List.of("Lost passport at Milan airport")));

        // Tracking starts enabled here; sending a request must lock it, as checked at the end.
        assertTrue(main.findViewById(R.id.tracking_button).isEnabled());
        ((ViewGroup) top(main).getView().findViewById(R.id.footer)).getChildAt(0).performClick();
        assertTrue(top(main) instanceof SupportFormRequestFragment);
        ((TextView) top(main).getView().findViewById(R.id.text)).setText("Car accident near Lyon");
        top(main).getView().findViewById(R.id.send_button).performClick();
        waitFor("thank-you screen", () -> top(main) instanceof SupportThankyouFragment);

        Data.SupportRequest sent;
        synchronized (server.data()) {
            // The newest request is the last one in the server's list.
            sent = server.data().supportRequests.get(server.data().supportRequests.size() - 1);
        }
        assertEquals(ANNA, sent.user);
        assertEquals("Car accident near Lyon", sent.description);
        // The code on the thank-you screen is the server's id for the request, as decimal text.
        assertEquals(String.valueOf(sent.id), ((TextView) top(main).getView().findViewById(R.id.code)).getText().toString());
        assertFalse(main.findViewById(R.id.tracking_button).isEnabled());
        assertEquals(TrackingLocalService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theListPagesFiltersAndOpensADetail() {
        synchronized (server.data()) {
            // The eleven added to the seeded request give the 12 rows waited for below.
            for (int i = 1; i <= 11; i++) {
                Data.SupportRequest request = new Data.SupportRequest();
                request.id = 900 + i;
                request.user = ANNA;
                request.description = "Request " + i;
                // Each is i minutes older, 60,000 ms apart, so all stay within the last 24 hours
                // and their order is fixed.
                request.date = new Date(System.currentTimeMillis() - i * 60_000L);
                server.data().supportRequests.add(request);
            }
        }
        MainActivity main = openSupport();
        RecyclerView list = top(main).getView().findViewById(R.id.list_slider);
        waitFor("the second page", () -> rows(list).size() == 12);

        top(main).getView().findViewById(R.id.right_icon).performClick();
        assertTrue(top(main) instanceof FiltersSupportFragment);
        // A cleared date filter shows the last-24-hours label.
        assertEquals(main.getString(R.string.label_filters_last_24_hours), AlertsTest.clearedDateLabel(main));
        ((TextInputLayout) top(main).getView().findViewById(R.id.filter_text)).getEditText().setText("passport");
        top(main).getView().findViewById(R.id.apply_button).performClick();
        assertTrue(top(main) instanceof SupportListFragment);
        RecyclerView filtered = top(main).getView().findViewById(R.id.list_slider);
        // The text "passport" leaves only the seeded request out of all 12.
        waitFor("filtered list", () -> rows(filtered).equals(List.of("Lost passport at Milan airport")));

        ReportsTest.row(filtered, 0).performClick();
        assertTrue(top(main) instanceof SupportFormDetailFragment);
        // The detail's fields arrive from the server after the screen opens, so the sender is
        // waited for before the other fields are read.
        waitFor("detail", () -> "Anna Bianchi".equals(text(main, R.id.sender)));
        assertEquals("Lost passport at Milan airport", text(main, R.id.text));
        assertEquals("Acme Travel Srl", text(main, R.id.company));
    }

    /** A request received with its Settings block can be passed on serialized, as in an Intent's extras. */
    @Test
    public void aRequestWithItsSettingsSerializes() throws Exception {
        SupportReq request = new SupportReq();
        request.settings = new Settings();
        request.settings.userInfo = new UserInfo();
        request.settings.policies.add(new Policy());
        request.settings.policies.get(0).policyUserConsentModels.add(new PolicyUserConsentModel());
        // Passes if writeObject throws nothing, so every object reached, down to the nested policy
        // and consent model, must be Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(request);
    }

    /** ANNA with the terms already agreed, on the support list. */
    private MainActivity openSupport() {
        MainActivity main = loginAnnaTermsAgreed();
        main.findViewById(R.id.menu_support).performClick();
        assertTrue(top(main) instanceof SupportListFragment);
        return main;
    }

    /** ANNA has agreed to the terms, so no terms screen opens after her login. */
    private static String text(MainActivity main, int id) {
        // Reads from the top fragment's view, so only the screen now showing is searched.
        return ((TextView) top(main).getView().findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView list) {
        // Row texts come from each row's R.id.text view.
        return ReportsTest.texts(list, R.id.text);
    }
}
