/*
 * Opens the localization choice from the menu once for each of its two cards. It checks that back
 * leaves the choice on top, while a tap on the card closes it and returns to the home.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.LocalizationChoiceFragment;

import org.junit.Test;

public class LocalizationChoiceTest extends AppTestCase {

    /** The back key does not leave the choice; either card closes it. */
    @Test
    public void eitherCardClosesTheChoiceAndBackDoesNot() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        // The choice is reopened on each pass, since the card closed it on the previous one.
        for (int card : new int[]{R.id.global_alerts_button_card, R.id.geolocate_alerts_button_card}) {
            main.findViewById(R.id.menu_localization).performClick();
            assertTrue(top(main) instanceof LocalizationChoiceFragment);
            main.onBackPressed();
            assertTrue(top(main) instanceof LocalizationChoiceFragment);
            top(main).getView().findViewById(card).performClick();
            assertNull(top(main));
        }
    }
}
