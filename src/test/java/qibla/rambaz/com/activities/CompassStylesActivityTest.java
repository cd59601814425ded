/*
 * Opens CompassStylesActivity and checks that its styles list holds eight entries, and that index
 * 6, the seventh style, pairs the comnpass7 dial with the pin7 pin.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.assertEquals;

import com.applika.qibla.direction.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassStylesActivityTest {
    @Test
    public void opensWithEightStyles() {
        CompassStylesActivity a = Robolectric.setupActivity(CompassStylesActivity.class);
        assertEquals(8, a.styles.size());
        assertEquals(R.drawable.comnpass7, a.styles.get(6).getCompass());
        assertEquals(R.drawable.pin7, a.styles.get(6).getPin());
    }
}
