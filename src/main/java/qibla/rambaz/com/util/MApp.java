package qibla.rambaz.com.util;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applika.qibla.direction.R;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import entities.LocationModel;
import qibla.rambaz.com.activities.SelectionActivity;
import qibla.rambaz.com.logic.LocationDao;
import qibla.rambaz.com.logic.QiblaFinderDatabase;

/**
 * The Application: sets up the helper, gives WorkManager its configuration (there is no
 * androidx.startup here) and imports the city list.
 */
public class MApp extends Application implements androidx.work.Configuration.Provider {

    /** The shipped city list in assets (city,country,latitude,longitude). */
    static final String CITIES_FILE = "cities.csv";
    private final AtomicBoolean citiesImportStarted = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        // The premium helper with the app's configuration (not in debug mode).
        PremiumHelper.initialize(this, new Configuration.AppConfig.Builder(false)
                .mainActivityClass(SelectionActivity.class)
                .set(Configuration.OFFERS, Collections.singletonList("qibla_premium"))
                .set(Configuration.AD_NETWORK_CHECK, true)
                .set(Configuration.SUPPORT_EMAIL, getString(R.string.ph_support_email))
                .set(Configuration.PRIVACY_POLICY_URL, getString(R.string.ph_privacy_policy_url))
                .set(Configuration.TERMS_URL, getString(R.string.ph_terms_url))
                .build());
    }

    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }

    /** Fills the city database from the shipped city list, off the main thread, once. */
    public void importCitiesInBackground() {
        // Started once per process; rows are added only to an empty table,
        // so later launches keep the list already stored.
        if (!citiesImportStarted.compareAndSet(false, true)) {
            return;
        }
        new Thread(() -> {
            LocationDao dao = QiblaFinderDatabase.getDatabase(this).getLocationDao();
            if (dao.count() > 0) {
                return;
            }
            List<LocationModel> cities = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(CITIES_FILE), StandardCharsets.UTF_8))) {
                // The first line names the columns: city, country, latitude, longitude.
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(",");
                    if (parts.length == 4) {
                        cities.add(new LocationModel(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim()));
                    }
                }
            } catch (IOException e) {
                Log.e("MApp", "city list unreadable", e);
                citiesImportStarted.set(false);
                return;
            }
            dao.insertAll(cities);
        }, "city-import").start();
    }
}
