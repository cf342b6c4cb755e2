package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import it.welvotor.tss.widget.PassWordChecker;
import it.welvotor.tss.widget.Service;
import it.welvotor.tss.widget.WelvotorButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WidgetsTest extends AppTestCase {

    /**
     * Issue 8 item 2: a digit lights the number label, the letters of "digit" do not. Each other
     * label lights for its own class only (\W: a space counts, an underscore does not). A checker
     * made in code has its labels too.
     */
    @Test
    public void eachLabelLightsForItsOwnCharacterClass() {
        Context context = RuntimeEnvironment.getApplication();
        int on = context.getColor(R.color.primary_blue);
        int off = context.getColor(R.color.button_disabled);
        int[] labels = {R.id.uppercase, R.id.lowercase, R.id.number, R.id.special_characters};
        Object[][] cases = {
                {"7", new int[]{off, off, on, off}},
                {"dig", new int[]{off, on, off, off}},
                {"A_", new int[]{on, off, off, off}},
                {"a b", new int[]{off, on, off, on}},
                {"", new int[]{off, off, off, off}},
        };
        for (PassWordChecker checker : new PassWordChecker[]{
                new PassWordChecker(context, Robolectric.buildAttributeSet().build()), new PassWordChecker(context)}) {
            for (Object[] c : cases) {
                checker.highLight((String) c[0]);
                for (int i = 0; i < labels.length; i++) {
                    TextView label = checker.findViewById(labels[i]);
                    assertEquals("\"" + c[0] + "\" label " + i, ((int[]) c[1])[i], label.getCurrentTextColor());
                }
            }
        }
    }

    /** A button made in code shows the default colors; one inflated disabled shows the disabled color. */
    @Test
    public void buttonsShowTheColorsOfTheirState() {
        Context context = RuntimeEnvironment.getApplication();
        WelvotorButton made = new WelvotorButton(context);
        assertEquals(context.getColor(R.color.primary_blue), ViewCompat.getBackgroundTintList(made).getDefaultColor());
        assertEquals(context.getColor(R.color.primary_white), made.getCurrentTextColor());

        WelvotorButton disabled = new WelvotorButton(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.enabled, "false").build());
        assertFalse(disabled.isEnabled());
        assertEquals(context.getColor(R.color.button_disabled), ViewCompat.getBackgroundTintList(disabled).getDefaultColor());
        assertEquals(context.getColor(R.color.primary_white), disabled.getCurrentTextColor());
    }

    /** A service tile tapped before its state is known lets the tap pass no more than an enabled one. */
    @Test
    public void aServiceTileWithNoStateYetSwallowsTaps() {
        Service tile = new Service(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        boolean[] tapped = {false};
        tile.setOnClickListener(v -> tapped[0] = true);
        tile.performClick();
        assertFalse(tapped[0]);
    }
}
