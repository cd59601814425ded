/*
 * Lists thirty days of imsak and iftar times starting from the Gregorian date of 1 Ramadan 1443,
 * for the device position, the last saved position, or a place picked on the search screen.
 * onCreate calls loadLocation, which settles latitude and longitude, and observeLocation then asks
 * GeoManager for the address. Each published address goes to onAddressFound, which rebuilds the
 * list through loadRamadanDays. A place returned from the search screen rebuilds the list in
 * onActivityResult with its own coordinates. getDateAfterDays sets the dayName and gregorianDate
 * fields as a side effect, and each row is built from those fields right after the call.
 */
package qibla.rambaz.com.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import models.RamadanDay;

import adapters.DaysAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.ActivityUtils;
import app.util.AddressUtils;
import app.util.GeoManager;
import app.util.PrayerCalculator;
import app.util.PrayerTimeCalculator;
import app.util.Prefs;

import gps.LocationTracker;

import entities.LocationModel;

import net.time4j.PlainDate;
import net.time4j.calendar.HijriCalendar;

import prayer.PrayerTimes;

import dates.DateParts;

public class RamadanCalenderActivity extends AppCompatActivity {
    /**
     * Rows for the adapter; cleared and refilled on each rebuild, with a new adapter set each
     * time.
     */
    ArrayList<RamadanDay> days;

    private TextView locationText;
    private double latitude;
    private double longitude;
    private final boolean isLoaded = false;
    private String dayName,gregorianDate,countryName;
    /**
     * Replaced by PrayerCalculator.getTimeType before each rebuild and passed to DaysAdapter.
     */
    private String timeType="0.0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ramadan_calender);
        locationText = findViewById(R.id.txtTimeType);
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClicked);
        findViewById(R.id.txtTimeType).setOnClickListener(this::openLocationSearch);
        days = new ArrayList<>();
        // Any exception from loadLocation is caught and dropped, leaving the list empty.
        try {
            loadLocation();
        } catch (Exception e) {
        }
    }

    private void setupRecycler(String timeType) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        DaysAdapter daysAdapter = new DaysAdapter(this, days,timeType,false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(daysAdapter);
    }

    // Gregorian date (day-month-year) of 1 Ramadan 1443
    private String getRamadanStartDateString() {
        try {

            // Converts the date in the Umm al-Qura variant of the Hijri calendar to an ISO
            // PlainDate.
            PlainDate hijri = HijriCalendar
                    .of("islamic-umalqura", 1443, 9, 1)
                    .transform(PlainDate.class);

            // Day and month are not zero padded, which the lenient dd-MM-yyyy parse in
            // getDateAfterDays still accepts.
            return hijri.getDayOfMonth() + "-" + hijri.getMonth() + "-" + hijri.getYear();


        } catch (Exception e) {
            // On failure a fixed date string in the same day-month-year shape is returned.
            return "2-4-2021";
        }
    }

    private void onBackClicked(View view) {

        finish();
    }

    private void openLocationSearch(View view) {
        Intent intent=new Intent(this,SearchLoacationActivity.class);
        // Mode 1 is read by SearchLoacationActivity as the result code it returns; request code
        // 200 is matched in onActivityResult.
        intent.putExtra(SearchLoacationActivity.EXTRA_MODE,1);
        startActivityForResult(intent,200);
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ActivityUtils.prepareLocationSettings();
        // Unlike QiblaActivity, this screen is not finished, so it stays on the back stack.
        startActivity(intent);
    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    private void observeLocation() {
        // Starts from the country QiblaActivity saved under COUNTRY_KEY, used when the geocoded
        // address has none.
        countryName = Prefs.getString(this, Prefs.COUNTRY_KEY);
        GeoManager.getAddressLiveData().observe(this, this::onAddressFound);
        // The observer is registered before the address is requested for the current coordinates.
        GeoManager.updateLocation(this, latitude, longitude);
    }
    private void loadRamadanDays() {
        try {
            timeType = PrayerCalculator.getTimeType(latitude, longitude,countryName);
            // Each address found reloads the list, so the earlier rows go first.
            days.clear();
            // setup days view
            for (int i = 0; i < 30; i++) {
                // The start date is recomputed on each pass; i = 0 is the first day of Ramadan and
                // i = 29 the thirtieth.
                DateParts date = getDateAfterDays(getRamadanStartDateString(), i);


                PrayerTimes pt = new PrayerTimeCalculator().calculateForDate(date, latitude, longitude,countryName, 0.0);
                // Days with no times are skipped, so the list can hold fewer than 30 rows.
                if (pt == null) continue;
                // gregorianDate and dayName here are the values getDateAfterDays set in this pass,
                // so this line must stay after that call.
                days.add(new RamadanDay(gregorianDate, dayName, pt.getImsak().toString(), pt.getIftar().toString()));
            }
            setupRecycler(timeType);
        } catch (Exception e) {
        }
    }
    private void onAddressFound(Address address) {
        // A null country keeps the earlier one, from Prefs or a previous address.
        if(address.getCountryName()!=null){
            countryName=address.getCountryName();
        }
        String formatted = AddressUtils.formatAddress(address);
        // The label still uses "" for a null country, even when countryName kept an older value.
        String country = address.getCountryName()!=null ? address.getCountryName() : "";
        locationText.setText(formatted + ", " + country);
        loadRamadanDays();
    }
    private void checkGpsEnabled() {
        final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Returns at once when GPS is on; otherwise the toast always shows, followed by a dialog
        // that Back and outside taps cannot dismiss.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
            Toast.makeText(this,getString(R.string.gps_not_enabled),Toast.LENGTH_SHORT).show();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_dialog_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.gps_dialog_positive), this::openLocationSettings);
        builder.setNegativeButton(getString(R.string.gps_dialog_negative), RamadanCalenderActivity::onCancelDialog);
        final AlertDialog alert = builder.create();
        alert.show();
    }
    public DateParts getDateAfterDays(String beforeDay, int days) {
        // Calendar.getInstance supplies the time zone; setTime then replaces the moment with the
        // parsed start date.
        Calendar aCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.CANADA);
        Date firstDate = null;
        try {
            firstDate = sdf.parse(beforeDay);
        } catch (ParseException e) {
        }

        aCalendar.setTime(firstDate);
        // Adding to DAY_OF_YEAR rolls over month and year ends, so 31 December plus 1 gives 1
        // January of the next year.
        aCalendar.add(Calendar.DAY_OF_YEAR, days);
         // The weekday name uses the device's locale, while parsing uses Locale.CANADA.
         dayName = aCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        DecimalFormat mFormat = new DecimalFormat("00");
         // Calendar.MONTH is 0-based, hence + 1; the "00" pattern pads, so the 5th of March
         // becomes "05-03-" followed by the year.
         gregorianDate = mFormat.format(Double.valueOf(aCalendar.get(Calendar.DAY_OF_MONTH)))
                + "-" + mFormat.format(Double.valueOf((aCalendar.get(Calendar.MONTH) + 1))) + "-" + aCalendar.get(Calendar.YEAR);

        // The returned month is 1-based, matching the gregorianDate string.
        return new DateParts(aCalendar.get(Calendar.DAY_OF_MONTH),
                aCalendar.get(Calendar.MONTH) + 1, aCalendar.get(Calendar.YEAR));

    }


    public void loadLocation() {
        LocationTracker gpsTracker = new LocationTracker(this);
        // A live fix is also saved to Prefs, giving a fallback when no location is available
        // later.
        if (gpsTracker.canGetLocation()) {
            this.latitude = gpsTracker.getLatitude();
            this.longitude = gpsTracker.getLongitude();
            Prefs.putDouble(
                    this,
                    Prefs.LATITUDE_KEY,
                    this.latitude
            );
            Prefs.putDouble(
                    this,
                    Prefs.LONGITUDE_KEY,
                    this.longitude
            );
        } else {
            // Stored coordinates that both read as 0 count as never saved: the user is prompted
            // about GPS and nothing is loaded.
            if (Prefs.getDouble(this, Prefs.LATITUDE_KEY)==0 &&
                    Prefs.getDouble(this, Prefs.LATITUDE_KEY)==0 && Prefs.getDouble(this, Prefs.LONGITUDE_KEY)==0 &&
            Prefs.getDouble(this, Prefs.LONGITUDE_KEY)==0){
                checkGpsEnabled();
                return;
            }else {
                this.latitude = Prefs.getDouble(this, Prefs.LATITUDE_KEY);
                this.longitude = Prefs.getDouble(this, Prefs.LONGITUDE_KEY);
            }

        }
        // Reached with either live or saved coordinates; the list is built only once an address
        // arrives.
        observeLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search request is handled; null data, as when the search screen closes without
        // setting a result, leaves the list as it is.
        if (requestCode == 200) {
            if (data != null) {
                // "user" is the key SearchLoacationActivity.returnResult writes; the result code
                // is not compared.
                LocationModel locationModel = (LocationModel) data.getExtras().getSerializable("user");
                locationText.setText(locationModel.getCity() + ", " + locationModel.getCountry());
                days.clear();

                // setup days view
                for (int i = 0; i < 30; i++) {
                    DateParts date = getDateAfterDays(getRamadanStartDateString(), i);

                    // Coordinates arrive as strings and are parsed here; the latitude and
                    // longitude fields keep the earlier location.
                    PrayerTimes pt = new PrayerTimeCalculator().calculateForDate
                            (date, Double.parseDouble(locationModel.getLatitude()),
                                    Double.parseDouble(locationModel.getLongitude()),locationModel.getCountry(), 0.0);
                    // The location is the same on every pass, so timeType ends with the value for
                    // the picked place.
                    timeType = PrayerCalculator.getTimeType(Double.parseDouble(locationModel.getLatitude()),
                            Double.parseDouble(locationModel.getLongitude()),locationModel.getCountry());
                    if (pt == null) continue;
                    days.add(new RamadanDay(gregorianDate, dayName, pt.getImsak().toString(), pt.getIftar().toString()));

                }
                setupRecycler(timeType);
            }
        }

    }


}
