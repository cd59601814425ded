/*
 * Robolectric test of the zakat calculator; the result is one fortieth (2.5%) of the summed
 * fields. Gold 1000 gives 25.0. Adding 100 in each of the six other fields makes 1600, which gives
 * 40.0. Reset shows "0" and empties the fields.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import com.applika.qibla.direction.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZakatCalculatorActivityTest {

    @Test
    public void sumsFieldsShowsFortiethAndResets() {
        Activity a = Robolectric.setupActivity(ZakatCalculatorActivity.class);
        TextView result = a.findViewById(R.id.txtResult);
        ((EditText) a.findViewById(R.id.extGold)).setText("1000");
        a.findViewById(R.id.imgCalculatresult).performClick();
        assertEquals("25.0", result.getText().toString());
        int[] ids = {R.id.extSilver, R.id.extCash, R.id.extChecking, R.id.extSaving, R.id.extBank, R.id.extStockes};
        for (int id : ids) ((EditText) a.findViewById(id)).setText("100");
        a.findViewById(R.id.imgCalculatresult).performClick();
        assertEquals("40.0", result.getText().toString());
        // Reset shows "0" with no decimal part and clears the fields; only the stocks field is
        // checked.
        a.findViewById(R.id.btnReset).performClick();
        assertEquals("0", result.getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.extStockes)).getText().toString());
        ((EditText) a.findViewById(R.id.extGold)).setText("3000000000.5");
        a.findViewById(R.id.imgCalculatresult).performClick();
        assertEquals("7.5E7", result.getText().toString());
    }
}
