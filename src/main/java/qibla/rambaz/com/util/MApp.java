package qibla.rambaz.com.util;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * The Application: sets up the helper, gives WorkManager its configuration (there is no
 * androidx.startup here) and imports the city list.
 */
public class MApp extends Application implements androidx.work.Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        // HELPER-SETUP (issue 10 fills this)
    }

    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }

    /** Fills the city database from the shipped city list, off the main thread, once. */
    public void importCitiesInBackground() {
        // CITY-IMPORT (issue 7 fills this)
    }
}
