/*
 * Robolectric tests of the Ramadan calendar screen. The first test saves coordinates near Mecca,
 * opens the screen and pushes an address through GeoManager's live data, then checks the place
 * label and the 30 rows. It then follows the place label's tap to the search screen and hands
 * Karachi back as the result. The second test opens the screen with GPS turned off and expects a
 * dialog. The row helper binds one adapter row off-screen and reads its four text fields.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util.GeoManager;
import app.util.Prefs;
import com.applika.qibla.direction.R;
import entities.LocationModel;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RamadanCalenderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates a holder of view type 0 and binds position i straight through the adapter, so no
     * layout pass is needed. It joins date, day name, imsak and iftar with single spaces, e.g.
     * "02-04-2022 Saturday 04:56 AM 06:49 PM".
     */
    private static String row(RecyclerView list, int i) {
        RecyclerView.Adapter ad = list.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(list, 0);
        ad.bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(R.id.txtDate)).getText() + " "
                + ((TextView) h.itemView.findViewById(R.id.txtDayName)).getText() + " "
                + ((TextView) h.itemView.findViewById(R.id.txtImsak)).getText() + " "
                + ((TextView) h.itemView.findViewById(R.id.txtIftar)).getText();
    }

    @Test
    public void placeListsRamadanAndSearchReplacesIt() {
        // Saved before the activity is created. The second test shows that with nothing saved and
        // GPS off, the screen asks for GPS instead.
        Prefs.putDouble(app, Prefs.LATITUDE_KEY, 21.42);
        Prefs.putDouble(app, Prefs.LONGITUDE_KEY, 39.83);
        Activity a = Robolectric.setupActivity(RamadanCalenderActivity.class);
        Address address = new Address(Locale.US);
        address.setLocality("Mecca");
        address.setCountryName("Saudi Arabia");
        // Set after setup, so the address reaches the live screen through the shared live data. It
        // becomes the label "Mecca, Saudi Arabia", the locality then the country.
        GeoManager.getAddressLiveData().setValue(address);
        TextView place = a.findViewById(R.id.txtTimeType);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("Mecca, Saudi Arabia", place.getText().toString());
        assertEquals(30, list.getAdapter().getItemCount());
        // Row 0 is 2 April 2022, a Saturday, in day-month-year form. Only the pattern of the times
        // is checked, as the default time zone is not fixed for this part.
        assertTrue(row(list, 0).matches("02-04-2022 Saturday \\d\\d:\\d\\d [AP]M \\d\\d:\\d\\d [AP]M"));

        place.performClick();
        // Robolectric only records the started intent. receiveResult below looks up the request
        // code from this same intent, so it is passed back.
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchLoacationActivity.class.getName(), search.getComponent().getClassName());
        // The default zone is Riyadh (UTC+3) only while the result is delivered. The finally block
        // restores the host zone even if delivery throws, so later tests are not affected.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        try {
            // The picked place travels under "user" as a LocationModel, with latitude and
            // longitude as strings.
            shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent()
                    .putExtra("user", new LocationModel("Karachi", "Pakistan", "24.8607", "67.0011")));
        } finally {
            TimeZone.setDefault(device);
        }
        assertEquals("Karachi, Pakistan", place.getText().toString());
        // The count stays 30, so the new place's days replace the old rows rather than being added
        // to them.
        assertEquals(30, list.getAdapter().getItemCount());
        // In Karachi's clock (UTC+5), not the phone's (Riyadh, UTC+3).
        assertEquals("02-04-2022 Saturday 04:56 AM 06:49 PM", row(list, 0));
    }

    @Test
    public void nothingSavedAndGpsOffAsksForGps() {
        // GPS is off and no coordinates are saved. The test only checks that some dialog is
        // showing after creation, not its text.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.setupActivity(RamadanCalenderActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
