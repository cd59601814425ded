/*
 * A Room database holding the locations table, handed out by getDatabase, which caches one
 * instance along with the application context that built it.
 */
package qibla.rambaz.com.logic;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import entities.LocationModel;

/**
 * The city database, one per Application (a new Application, as each Robolectric test makes,
 * opens its own).
 */
@Database(entities = {LocationModel.class}, version = 1, exportSchema = false)
public abstract class QiblaFinderDatabase extends RoomDatabase {

    private static volatile QiblaFinderDatabase instance;
    private static volatile Context owner;

    public abstract LocationDao getLocationDao();

    public static QiblaFinderDatabase getDatabase(Context context) {
        Context app = context.getApplicationContext();
        // Double-checked locking. The first check skips the lock on the usual path, and the repeat
        // inside the lock stops two threads from both building an instance. Both fields are
        // volatile, so one thread sees what another wrote.
        if (instance == null || owner != app) {
            synchronized (QiblaFinderDatabase.class) {
                if (instance == null || owner != app) {
                    instance = Room.databaseBuilder(app,
                            QiblaFinderDatabase.class, "qibla_finder.db").build();
                    owner = app;
                }
            }
        }
        return instance;
    }
}
