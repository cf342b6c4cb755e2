package it.welvotor.tss;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import it.welvotor.tss.widget.PassWordChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PassWordCheckerTest extends AppTestCase {

    /**
     * Issue 8 item 2: a digit lights the number label, the letters of "digit" do not. Each other
     * label lights for its own class only (\W: a space counts, an underscore does not).
     */
    @Test
    public void eachLabelLightsForItsOwnCharacterClass() {
        Context context = RuntimeEnvironment.getApplication();
        PassWordChecker checker = new PassWordChecker(context, Robolectric.buildAttributeSet().build());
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
        for (Object[] c : cases) {
            checker.highLight((String) c[0]);
            for (int i = 0; i < labels.length; i++) {
                TextView label = checker.findViewById(labels[i]);
                assertEquals("\"" + c[0] + "\" label " + i, ((int[]) c[1])[i], label.getCurrentTextColor());
            }
        }
    }
}
