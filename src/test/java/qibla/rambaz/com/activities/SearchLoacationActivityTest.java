/*
 * Robolectric tests of the city search screen opened in mode 1. Each test imports the city list as
 * the application does, waits for all 44 rows, then types into the SearchView. Picking ends with
 * result code 1 and a LocationModel under "user". Back ends with RESULT_CANCELED and no data. The
 * import and the filtering may finish after the call that starts them, so every check goes through
 * waitFor, which polls while draining the main looper.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.FoundGeocoder;
import entities.LocationModel;
import qibla.rambaz.com.util.MApp;

@RunWith(RobolectricTestRunner.class)
public class SearchLoacationActivityTest {

    /**
     * Polls at most 500 times, sleeping 10 ms each time and then running the main looper's queued
     * tasks, so it waits about 5 s at most. The idle lets results posted to the main thread reach
     * the adapter. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A new user's first search: the splash's import, then the screen as the prayer screen opens it. */
    private static Activity openWithImportedCities() throws InterruptedException {
        MApp app = (MApp) RuntimeEnvironment.getApplication();
        // Called twice in a row, as when the import is started again. The waits for exactly 44
        // rows, and for exactly one "cairo" or "karachi" row, only pass if the cities are not
        // stored twice.
        app.importCitiesInBackground();
        app.importCitiesInBackground();
        // Built from an explicit intent rather than setupActivity, so the mode extra is present
        // when the activity is created.
        Intent intent = new Intent(app, SearchLoacationActivity.class).putExtra(SearchLoacationActivity.EXTRA_MODE, 1);
        Activity activity = Robolectric.buildActivity(SearchLoacationActivity.class, intent).setup().get();
        waitFor(() -> shownRows(activity) == 44);
        return activity;
    }

    /**
     * Returns 0 while the RecyclerView has no adapter yet, so waitFor can poll before the list is
     * set up.
     */
    private static int shownRows(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.listview)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Types the query without submitting and waits until exactly one row remains. Nothing is drawn
     * here, so the list is measured and laid out at 1000x2000 to give
     * findViewHolderForAdapterPosition(0) an attached holder to click. After the click and a
     * looper drain, the screen must be finishing with result code 1, and the returned
     * LocationModel is read from "user".
     */
    private static LocationModel pick(Activity activity, String query) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.search)).setQuery(query, false);
        waitFor(() -> shownRows(activity) == 1);
        RecyclerView list = activity.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        return (LocationModel) shadowOf(activity).getResultIntent().getSerializableExtra("user");
    }

    @Test
    public void filtersByCityOrCountryAndBackGivesNoResult() throws InterruptedException {
        Activity activity = openWithImportedCities();
        SearchView search = activity.findViewById(R.id.search);
        // Matching ignores case: upper-case "EGYPT" finds two cities, and part of a city name,
        // "abu dh", finds one.
        search.setQuery("EGYPT", false);
        waitFor(() -> shownRows(activity) == 2);
        search.setQuery("abu dh", false);
        waitFor(() -> shownRows(activity) == 1);
        // An empty query brings back all 44 cities.
        search.setQuery("", false);
        waitFor(() -> shownRows(activity) == 44);
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back sets no result intent, so the caller sees RESULT_CANCELED with null data.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    @Config(shadows = FoundGeocoder.class)
    public void tapReturnsTheCityAtItsGeocodedPlace() throws InterruptedException {
        // With FoundGeocoder as the shadow, the returned coordinates are the geocoded ones, "30.5"
        // and "31.5", kept as strings.
        LocationModel city = pick(openWithImportedCities(), "cairo");
        assertEquals("Cairo", city.getCity());
        assertEquals("30.5", city.getLatitude());
        assertEquals("31.5", city.getLongitude());
    }

    @Test
    public void failedGeocodeReturnsTheStoredCity() throws InterruptedException {
        // Without that shadow the geocode fails, so the screen falls back to the coordinates
        // stored with the city, 24.8607 and 67.0011 for Karachi.
        LocationModel city = pick(openWithImportedCities(), "karachi");
        assertEquals("Pakistan", city.getCountry());
        assertEquals("24.8607", city.getLatitude());
        assertEquals("67.0011", city.getLongitude());
    }
}
