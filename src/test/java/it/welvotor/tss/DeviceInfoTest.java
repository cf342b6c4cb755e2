/*
 * Checks the device-info screen opened from the menu after login with a simulated GPS fix. It
 * should show the app version and a device id that the fake server has bound to the logged-in
 * user. It should show the coordinates at six decimals and one name/value row per settings field,
 * with dates formatted from the configuration stored in the local database. Reads of the server's
 * data are made while holding a lock on the data object.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.fragment.DeviceInfoFragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DeviceInfoTest extends AppTestCase {

    /**
     * Finds the view by id and casts it to TextView, so an id that names another kind of view
     * fails the test with a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceInfoShowsAppDeviceSettingsAndLocation() {
        // The fix is given before the screen opens, so its coordinates can be checked at once:
        // 45.4642 prints as 45.464200 and 9.19 as 9.190000.
        simulateLocation(45.4642, 9.19);
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        main.findViewById(R.id.menu_device_info).performClick();
        assertTrue(top(main) instanceof DeviceInfoFragment);
        View info = top(main).getView();

        assertEquals("1.1.2 282", text(info, R.id.appversion));
        synchronized (server.data()) {
            // The device text shown on screen is the key the server's devices map holds for this
            // device; the lookup runs under the same lock as every other read of the server's
            // data.
            assertEquals(MARCO, server.data().devices.get(text(info, R.id.device)).user);
        }
        assertEquals("Latitude: 45.464200\nLongitude: 9.190000", text(info, R.id.latlng));

        // One name/value row per settings field, UserInfo and Policies left out; dates in the detail format.
        Map<String, String> rows = new HashMap<>();
        ViewGroup list = info.findViewById(R.id.settings_list_container);
        // Each child is a row whose first child holds the field name and whose second holds its
        // value, so the map goes from name to shown text.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
        }
        assertEquals("60", rows.get("statusIntervalSec"));
        // The expected date comes from the configuration stored in the local database, passed
        // through the same format the screen uses.
        assertEquals(WelvotorConstants.detailSupportFragmentDateFormat.format(
                db().configurationDao().get().settings.deviceUpdate), rows.get("deviceUpdate"));
        assertTrue(rows.containsKey("companyLogo") && !rows.containsKey("userInfo") && !rows.containsKey("policies"));
    }
}
