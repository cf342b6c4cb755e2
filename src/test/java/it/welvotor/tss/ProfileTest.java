/*
 * Opens the profile from the menu and checks what it shows for ANNA: name, mail, roles, company,
 * traveler code, a company logo decoded from Base64, and a link to the terms. MARCO's company has
 * no logo, so the bundled drawable shows instead.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.ProfileFragment;
import it.welvotor.tss.fragment.TermsAndConditionsFragment;

import org.junit.Test;

public class ProfileTest extends AppTestCase {

    private static View openProfile(MainActivity main) {
        main.findViewById(R.id.menu_profile).performClick();
        assertTrue(top(main) instanceof ProfileFragment);
        return top(main).getView();
    }

    private static String value(View profile, int item) {
        // Each profile item is a layout with its own view of id value, so the item is found first
        // and the value looked up inside it.
        return ((TextView) profile.findViewById(item).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void profileShowsTheUsersDataRolesCompanyLogoAndTermsLink() {
        MainActivity main = loginAnnaTermsAgreed();
        View profile = openProfile(main);
        assertEquals("Anna Bianchi", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        assertEquals(ANNA, value(profile, R.id.mail));
        // Every role is followed by a newline, the last one too.
        assertEquals("Traveler\nLearner\n", value(profile, R.id.role));
        assertEquals("Acme Travel Srl", value(profile, R.id.company));
        assertEquals("TRV-0001", value(profile, R.id.traveler_code));
        // The company's Base64 logo (a 16x16 PNG in the data file) is decoded.
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) profile.findViewById(R.id.bottom_logo)).getDrawable();
        // A width of 16 matches the PNG in the data file, showing the Base64 logo was decoded and
        // used.
        assertEquals(16, logo.getBitmap().getWidth());

        profile.findViewById(R.id.terms_of_services).performClick();
        assertTrue(top(main) instanceof TermsAndConditionsFragment);
    }

    @Test
    public void companyWithoutLogoShowsTheBundledLogo() {
        View profile = openProfile(login(MARCO, MARCO_PASSWORD));
        ImageView logo = profile.findViewById(R.id.bottom_logo);
        // getCreatedFromResId tells which resource the drawable was loaded from.
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
