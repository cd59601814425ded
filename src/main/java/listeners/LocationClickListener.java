package listeners;

import entities.LocationModel;

/** Told which city row of the search list was tapped. */
public interface LocationClickListener {
    void onLocationClick(LocationModel locationModel);
}
