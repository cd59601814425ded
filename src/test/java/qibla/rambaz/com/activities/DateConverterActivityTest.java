/*
 * Drives DateConverterActivity's form, which turns Gregorian input into a shown Hijri day, month,
 * year and info text. convert fills the year field, selects month and day spinner positions and
 * clicks the button, and shown joins the four result texts with spaces. The tests check the
 * opening result and one conversion. They also check that each rejected input shows a toast and
 * leaves the last result in place.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.applika.qibla.direction.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DateConverterActivityTest {
    /**
     * Set by each test before the helpers run; text and convert both look up views in it.
     */
    private Activity a;

    private String shown() {
        return text(R.id.txtDayIs) + " " + text(R.id.txtMonthIS) + " " + text(R.id.txtYearIs) + " " + text(R.id.txtdateInfo);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void convert(String year, int month, int day) {
        ((EditText) a.findViewById(R.id.txtYearG)).setText(year);
        ((Spinner) a.findViewById(R.id.txtMonthG)).setSelection(month - 1);
        ((Spinner) a.findViewById(R.id.txtDayG)).setSelection(day - 1);
        a.findViewById(R.id.btnConvert).performClick();
    }

    @Test
    public void opensWithDefaultAndConvertsOnButton() {
        a = Robolectric.setupActivity(DateConverterActivity.class);
        // A fixed opening result is expected, not one tied to the day the test runs.
        assertEquals("28 5 1443 AH-1443-05-28[islamic-umalqura]", shown());
        convert("2022", 4, 2);
        // 2 April 2022 is expected as day 1, month 9, year 1443.
        assertEquals("1 9 1443 AH-1443-09-01[islamic-umalqura]", shown());
    }

    @Test
    public void badInputKeepsLastResult() {
        a = Robolectric.setupActivity(DateConverterActivity.class);
        String first = shown();
        convert("", 4, 2);
        assertEquals(a.getString(R.string.fill_year), ShadowToast.getTextOfLatestToast());
        convert("1882", 12, 31);
        assertEquals(a.getString(R.string.valid_date_error), ShadowToast.getTextOfLatestToast());
        convert("2077", 1, 1);
        // The toast count runs from the start of the test, so three after the 2077 input means
        // each rejected input showed exactly one toast.
        assertEquals(3, ShadowToast.shownToastCount());
        convert("2022", 2, 30);
        assertEquals(4, ShadowToast.shownToastCount());
        // After four rejected inputs (empty year, 31 December 1882, 1 January 2077, 30 February
        // 2022), the shown result is unchanged.
        assertEquals(first, shown());
        convert("1883", 1, 1);
        // The accepted range is shown by its edges: 1 January 1883 gives 21/2/1300 and 31 December
        // 2076 gives 5/2/1500, each one day inside the two dates rejected above.
        assertTrue(shown().startsWith("21 2 1300 "));
        convert("2076", 12, 31);
        assertTrue(shown().startsWith("5 2 1500 "));
    }
}
