/*
 * Room access to the city table: an observable list sorted by city name, a row count, and the bulk
 * insert the import uses.
 */
package qibla.rambaz.com.logic;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import entities.LocationModel;

@Dao
public interface LocationDao {

    @Query("SELECT * FROM locations ORDER BY city")
    LiveData<List<LocationModel>> getAllLocations();

    @Query("SELECT COUNT(*) FROM locations")
    int count();

    @Insert
    void insertAll(List<LocationModel> locations);
}
