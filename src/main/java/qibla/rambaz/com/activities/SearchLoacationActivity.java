/*
 * Lets the user pick a saved place and returns it to the caller with coordinates filled in by
 * geocoding. Places come from QiblaFinderDatabase as LiveData; each non-empty emission builds a
 * new LocationAdapter, and typing in the SearchView filters it. A tap geocodes "city, country". On
 * success the coordinates are copied into the model, and on error or exception the model goes back
 * unchanged. Either way the activity finishes with the model under "user" and the result code
 * taken from EXTRA_MODE.
 */
package qibla.rambaz.com.activities;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import base.BaseActivity;

import adapters.LocationAdapter;

import listeners.LocationClickListener;

import entities.LocationModel;

import java.util.List;

import app.util.ActivityUtils;
import app.util.AddressCallback;
import app.util.GeoManager;

import qibla.rambaz.com.logic.QiblaFinderDatabase;

public class SearchLoacationActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    RecyclerView listView;
    SearchView searchView;
    LocationAdapter locationAdapter;
    /**
     * Taken from the caller's EXTRA_MODE extra, 0 when absent, and sent back as the result code.
     */
    private int resultCode;
  QiblaFinderDatabase database;
    /**
     * Intent extra key, not the mode itself; RamadanCalenderActivity puts 1 under it.
     */
    public static String EXTRA_MODE = "check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_loacation);
        database= QiblaFinderDatabase.getDatabase(this);
        resultCode = getIntent().getIntExtra(EXTRA_MODE,0);
        listView=findViewById(R.id.listview);
        database.getLocationDao().getAllLocations().observe(this, new Observer<List<LocationModel>>() {
            @Override
            public void onChanged(List<LocationModel> locationModels) {
                // An empty list leaves any earlier adapter in place; until a non-empty list
                // arrives, locationAdapter stays null.
                if(locationModels.size()>0){
                    locationAdapter=new LocationAdapter(locationModels, new LocationClickListener() {
                        @Override
                        public void onLocationClick(LocationModel locationModel) {
                            onLocationChosen(locationModel);
                        }
                    });
                    listView.setLayoutManager(new LinearLayoutManager(SearchLoacationActivity.this, RecyclerView.VERTICAL, false));
                    listView.setAdapter(locationAdapter);
                }
            }
        });
        searchView=findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        setupBackButton();
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Guards the period before the first non-empty list has created the adapter.
        if(locationAdapter!=null){
            locationAdapter.getFilter().filter(newText);
        }

        return false;
    }

    private void onLocationChosen(LocationModel locationModel) {
        // Both the callback's error path and a thrown exception still return the place, so every
        // tap ends with a result.
        try {
            GeoManager.geocodeName(this, locationModel.getCity() + ", " + locationModel.getCountry(), new AddressCallback() {
                @Override
                public void onAddressFound(@NonNull Address address) {
                    applyAddress(address,locationModel);
                }

                @Override
                public void onError() {
                    returnResult(locationModel);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            returnResult(locationModel);
        }
    }

    private void setupBackButton() {
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        ActivityUtils.applyExitTransition(this);
        finish();
    }

    private void applyAddress(Address address, LocationModel locationModel) {
        // Stored as strings; RamadanCalenderActivity parses them back with Double.parseDouble.
        locationModel.setLatitude(String.valueOf(address.getLatitude()));
        locationModel.setLongitude(String.valueOf(address.getLongitude()));
        returnResult(locationModel);
    }

    private void returnResult(LocationModel locationModel) {
        Intent resultIntent = new Intent();
        Bundle b = new Bundle();
        // "user" must match the key RamadanCalenderActivity.onActivityResult reads.
        b.putSerializable("user", locationModel);
        resultIntent.putExtras(b);
        setResult(resultCode, resultIntent);
        ActivityUtils.applyExitTransition(this);
        finish();

    }



}
