package entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A city of the shipped list, as stored in the database and passed back by the search screen
 * under "user". Coordinates are kept as the strings of the list.
 */
@Entity(tableName = "locations")
public class LocationModel implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private int id;
    @NonNull
    private String city = "";
    @NonNull
    private String country = "";
    private String latitude;
    private String longitude;

    public LocationModel() { }

    @Ignore
    public LocationModel(@NonNull String city, @NonNull String country, String latitude, String longitude) {
        this.city = city;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    @NonNull
    public String getCity() { return city; }

    public void setCity(@NonNull String city) { this.city = city; }

    @NonNull
    public String getCountry() { return country; }

    public void setCountry(@NonNull String country) { this.country = country; }

    public String getLatitude() { return latitude; }

    public void setLatitude(String latitude) { this.latitude = latitude; }

    public String getLongitude() { return longitude; }

    public void setLongitude(String longitude) { this.longitude = longitude; }
}
