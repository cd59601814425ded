/*
 * Lists locations and narrows them through Android's Filter. performFiltering builds a fresh match
 * list from the untouched full list, and publishResults swaps it in as the shown list and redraws.
 * Each query therefore searches all locations, not the last result.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import entities.LocationModel;
import listeners.LocationClickListener;

/**
 * Rows of the city search: city and country. The filter keeps the cities whose city or country
 * contains the typed text, ignoring case; empty text shows them all.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> implements Filterable {

    private final List<LocationModel> allLocations;
    /**
     * Starts as the same list object as allLocations. After each filter it points at that filter's
     * match list, and binding and getItemCount read only this field.
     */
    private List<LocationModel> shownLocations;
    private final LocationClickListener listener;

    public LocationAdapter(List<LocationModel> locations, LocationClickListener listener) {
        this.allLocations = locations;
        this.shownLocations = locations;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocationModel location = shownLocations.get(position);
        holder.cityText.setText(location.getCity());
        holder.countryText.setText(location.getCountry());
        // The lambda captures the bound model rather than the position. A tap reports the location
        // shown in this row.
        holder.itemView.setOnClickListener(v -> listener.onLocationClick(location));
    }

    @Override
    public int getItemCount() {
        return shownLocations.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint counts as empty. Trimming and lower-casing with Locale.ROOT on
                // both sides make " PAR" match "Paris".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<LocationModel> matches = new ArrayList<>();
                // Filter runs performFiltering on a worker thread, so this step reads only
                // allLocations. shownLocations is changed only in publishResults, which runs on
                // the UI thread.
                for (LocationModel location : allLocations) {
                    if (location.getCity().toLowerCase(Locale.ROOT).contains(query)
                            || location.getCountry().toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(location);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownLocations = (List<LocationModel>) results.values;
                // The whole list is redrawn because the new matches can differ from the old ones
                // at any position.
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView cityText;
        final TextView countryText;

        ViewHolder(View itemView) {
            super(itemView);
            cityText = itemView.findViewById(R.id.txtCity);
            countryText = itemView.findViewById(R.id.txtCountry);
        }
    }
}
