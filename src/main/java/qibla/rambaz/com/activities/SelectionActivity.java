/*
 * Home screen that shows today's Gregorian and Hijri dates, finds the device location and counts
 * down to the next prayer. Location comes from a live fix or stored coordinates through
 * fetchLocation, is resolved to an address by GeoManager and reaches updateLocation, which stores
 * it, reschedules alarms and computes today's prayer times. showPrayerTimes then picks the next
 * prayer and sets the shared fields targetTime and currentTime, whose difference drives
 * startCountdown. onPause cancels the timer and onResume moves currentTime forward by the time
 * spent away before restarting it. Permission requesters are created in onCreate, and their grant
 * callback starts the location flow.
 */
package qibla.rambaz.com.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.applika.qibla.direction.R;
import com.google.android.material.navigation.NavigationView;
import com.telriro.permissions.MultiplePermissionsRequester;
import com.telriro.permissions.PermissionRequester;
import com.telriro.premiumhelper.ui.relaunch.OnRelaunchListener;
import com.telriro.premiumhelper.ui.relaunch.RelaunchResult;

import base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.location.AlarmScheduler;
import gps.LocationTracker;
import prayer.PrayerTimes;
import app.util.ActivityUtils;
import app.util.AddressUtils;
import app.util.GeoManager;
import app.util.PrayerCalculator;
import app.util.PrayerTimeCalculator;
import app.util.Prefs;

import net.time4j.PlainDate;
import net.time4j.calendar.HijriCalendar;

public class SelectionActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, OnRelaunchListener {

    DrawerLayout drawerLayout;

    private SharedPreferences preferences;
    TextView prayerName,prayerTime,prayerRemaining,currentLocation,englishDate,islamicDate;
    /**
     * Stays null until the first countdown starts. onResume treats a non-null timer as the sign
     * that a countdown was running and must be restarted.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Its grant callback is onPermissionsGranted, which starts the location fetch.
     */
    private MultiplePermissionsRequester locationPermissionRequester = null;
    /**
     * Created only on API 33 and above. On older versions it stays null, and
     * checkNotificationPermission allows for that.
     */
    private PermissionRequester notificationPermissionRequester = null;


    /**
     * End of the current countdown. Depending on the branch in showPrayerTimes it holds only a
     * time of day or a full date and time.
     */
    private Date targetTime;
    /**
     * Start point for the countdown. It must be comparable with targetTime, since startCountdown
     * subtracts one from the other.
     */
    private Date currentTime;
    /** When startCountdown last ran, so onResume can carry currentTime forward by the time since. */
    private long countdownStartedAt;
    /**
     * Indexed in the order of the Hijri months, and hijriMonthName maps each month name onto one
     * of these entries.
     */
    String[] hijriMonthNames = {
            "Muharram",
            "Safar",
            "Rabi_I",
            "Rabi_II",
            "Jamadi_I",
            "Jamadi_II",
            "Rajab",
            "Shaban",
            "Ramadan",
            "Shawal",
            "Zil-Qadah",
            "Zul-Hijah"
    };
    private void onCrownClicked(View v) {
        ActivityUtils.logEvent(this, "toolbar_crown");
    }

    /**
     * Runs once location permission is granted. It fetches the location first and then may request
     * the notification permission.
     */
    private Void onPermissionsGranted() {
        fetchLocation();
        checkNotificationPermission();
        return null;
    }

    /**
     * Nothing else has to happen after the notification permission is granted.
     */
    private static Void onNotificationPermissionGranted() {
        return null;
    }

    private void setupCrownClick() {
        View crown = findViewById(R.id.imgCrown);
        crown.setOnClickListener(this::onCrownClicked);
    }

    private void onMenuClicked(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void onAddressResolved(double lat, double lng, Address addr) {
        updateLocation(lat, lng, addr);
    }

    /**
     * Calls ActivityUtils.prepareLocationSettings before it opens the system location-source
     * settings screen.
     */
    private void onGpsSettingsClicked(android.content.DialogInterface d, int id) {
        android.content.Intent i = new android.content.Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ActivityUtils.prepareLocationSettings();
        startActivity(i);
    }

    private static void onGpsCancelClicked(android.content.DialogInterface d, int id) {
        d.cancel();
    }

    @Override
    public void onRelaunchCompleted(@NonNull RelaunchResult result) {
        // Skips all work if the activity is already finishing. The location is fetched only when
        // permission is already held, and checkPermissions may then prompt for whatever is still
        // missing.
        Log.v("kir", "OnRelaunchCompleted");

        if (!isFinishing()) {
            if (hasLocationPermission()) {
                fetchLocation();
            }
            checkPermissions();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item closes the drawer afterwards and reports the selection as handled by
        // returning true.
        int itemId = item.getItemId();
        if (itemId == R.id.nav_Rate_Us) {
            ActivityUtils.showRateDialog(getSupportFragmentManager());
        } else if (itemId == R.id.nav_share) {
            ActivityUtils.shareApp(this);
        } else if (itemId == R.id.nav_settings) {
            ActivityUtils.showInterstitial(this);
            startActivity(new Intent(this, SettingsActivity.class));
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void handleBackPress() {
        // The activity closes only when ActivityUtils.shouldExit allows it, so a back press can be
        // ignored.
        if (ActivityUtils.shouldExit(this)) finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        // Both fine and coarse location are requested together as one multi-permission request.
        locationPermissionRequester = ActivityUtils.createMultiplePermissionsRequester(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, this::onPermissionsGranted);

        // Runtime notification permission exists only from API 33, so no requester is built on
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionRequester = ActivityUtils.createPermissionRequester(this, SelectionActivity::onNotificationPermissionGranted);
        }

        preferences = getSharedPreferences("", MODE_PRIVATE);
        initViews();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_layout);
        navigationView.setNavigationItemSelectedListener(this);

        // The view with id imgBack acts as the menu button and opens the drawer from the start
        // edge.
        ImageView menu = (ImageView) findViewById(R.id.imgBack);
        menu.setOnClickListener(this::onMenuClicked);

        // Start the animation
        ImageView imageView = (ImageView) findViewById(R.id.imgCircle);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // fillAfter keeps the final rotation once the animation ends, so the image doesn't jump
        // back to its start position.
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);

        setupCrownClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticks while the screen is not visible. onResume starts the countdown again.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isPremium = ActivityUtils.isPremium();
        // The crown is hidden for premium users. Checking this on every resume picks up a purchase
        // made on another screen.
        findViewById(R.id.imgCrown).setVisibility(isPremium ? View.GONE : View.VISIBLE);
        if (countDownTimer != null) {
            // Moves the countdown start forward by the real time spent away. For example, 90 s
            // paused adds 90,000 ms to currentTime, so the restarted timer is 90 s shorter.
            currentTime = new Date(currentTime.getTime() + SystemClock.elapsedRealtime() - countdownStartedAt);
            startCountdown();
        }
    }

    public void onclicTasbeeh(View v) {
        ActivityUtils.showInterstitial(this);
        startActivity(new Intent(this, TasbeehCounterActivity.class));
    }

    public void openConverActivity(View v) {
        ActivityUtils.showInterstitial(this);
        startActivity(new Intent(this, DateConverterActivity.class));
    }

    public void openPrayerActivity(View v) {
        // If a permission is missing, a request is launched and nothing opens. The user has to tap
        // again after granting it.
        if (!checkPermissions())
            return;
        ActivityUtils.showInterstitial(this);
        startActivity(new Intent(this, PrayerActivity.class));
    }

    public void openQiblaActivity(View v) {
        if (!checkPermissions())
            return;
        ActivityUtils.showInterstitial(this);
        startActivity(new Intent(this, QiblaActivity.class));
    }

    public boolean hasLocationPermission() {
        // Below API 23 permissions are granted at install time, so the check returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityUtils.hasLocationPermission(this);
    }

    public void fetchLocation() {
        // Tries a live fix first, then falls back to stored coordinates. The GPS dialog appears
        // only when both the stored latitude and the stored longitude are 0.0.
        LocationTracker locationTracker = new LocationTracker(this);
        if (locationTracker.canGetLocation()) {
            double latitude = locationTracker.getLatitude();
            double longitude = locationTracker.getLongitude();
            // Stores the fresh fix so that a later call without a fix can reuse it.
            Prefs.putDouble(this, Prefs.KEY_LATITUDE, latitude);
            Prefs.putDouble(this, Prefs.KEY_LONGITUDE, longitude);
            requestLocation(latitude, longitude);
        } else if (!(Prefs.getDouble(this, Prefs.KEY_LATITUDE) == 0.0d && Prefs.getDouble(this, Prefs.KEY_LATITUDE) == 0.0d && Prefs.getDouble(this, Prefs.KEY_LONGITUDE) == 0.0d && Prefs.getDouble(this, Prefs.KEY_LONGITUDE) == 0.0d)) {
            double latitude = Prefs.getDouble(this, Prefs.KEY_LATITUDE);
            double longitude = Prefs.getDouble(this, Prefs.KEY_LONGITUDE);
            requestLocation(latitude, longitude);
        } else {
            showGpsDialog();
        }
    }


    public void showPrayerTimesOnUi(PrayerTimes prayerTimes, String timeType) {
        // Posts the work to the main thread because it updates views, so callers on any thread can
        // use it.
        runOnUiThread(() -> showPrayerTimes(prayerTimes, timeType));
    }

    String hijriMonthName(String name) {
        // The argument is a Hijri month enum name, for example "RAMADAN", which maps to index 8. A
        // name that matches no case returns a single space.
        switch (name) {
            case "MUHARRAM":
                return hijriMonthNames[0];
            case "SAFAR":
                return hijriMonthNames[1];
            case "RABI_I":
                return hijriMonthNames[2];
            case "RABI_II":
                return hijriMonthNames[3];
            case "JUMADA_I":
                return hijriMonthNames[4];
            case "JUMADA_II":
                return hijriMonthNames[5];
            case "RAJAB":
                return hijriMonthNames[6];
            case "SHABAN":
                return hijriMonthNames[7];
            case "RAMADAN":
                return hijriMonthNames[8];
            case "SHAWWAL":
                return hijriMonthNames[9];
            case "DHU_AL_QIDAH":
                return hijriMonthNames[10];
            case "DHU_AL_HIJJAH":
                return hijriMonthNames[11];

        }
        return " ";
    }

    void initViews() {
        currentLocation = findViewById(R.id.txtCurrentLoc);
        islamicDate = findViewById(R.id.txtIslamicDate);
        englishDate = findViewById(R.id.txtEnglishDate);
        prayerName = findViewById(R.id.txtPrayerName);
        prayerTime = findViewById(R.id.txtPrayerTime);
        prayerRemaining = findViewById(R.id.txtPrayerRemaining);

        Calendar calendar = Calendar.getInstance();
        String engDate = new SimpleDateFormat("EEEE dd MMMM,\nyyyy", Locale.getDefault()).format(calendar.getTime());
        englishDate.setText(engDate);

        // Calendar.MONTH is zero-based, so 1 is added to get the 1–12 month that PlainDate
        // expects. The conversion uses the Umm al-Qura variant of the Hijri calendar.
        HijriCalendar hijriDate = PlainDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)).transform(HijriCalendar.class, "islamic-umalqura");
        String day = String.valueOf(hijriDate.getDayOfMonth());
        // String.valueOf of the month gives its enum name, which is the key hijriMonthName matches
        // on.
        String strMonth = String.valueOf(hijriDate.getMonth());
        String hijriMonth = hijriMonthName(strMonth);
        String hijriYear = String.valueOf(hijriDate.getYear());
        islamicDate.setText(day + " " + hijriMonth + ",\n" + hijriYear + " AH");
    }

    private void startCountdown() {
        // Cancels any running timer so that two timers never write to the same text view.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Remaining time in milliseconds. Both dates have to share the same base (time-of-day
        // only, or full date) for this to be meaningful.
        long dif = targetTime.getTime() - currentTime.getTime();
        // Recorded so that onResume can measure how long the activity was away.
        countdownStartedAt = SystemClock.elapsedRealtime();
        countDownTimer = new CountDownTimer(dif, 1000) {
            public void onTick(long millisUntilFinished) {
                SimpleDateFormat df = new SimpleDateFormat("HH : mm : ss", Locale.getDefault());
                // millisUntilFinished is a duration, not an instant. Formatting it in UTC shows it
                // unshifted, so 5,400,000 ms appears as "01 : 30 : 00".
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date(millisUntilFinished);
                String timer = df.format(date);
                prayerRemaining.setText(timer);
            }

            public void onFinish() {

            }
        }.start();
    }

    private boolean checkPermissions() {
        // Location permission is checked first. Only once it is held does the notification check
        // run, and true is returned only when nothing had to be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ActivityUtils.hasLocationPermission(this)) {
            locationPermissionRequester.request();
            return false;
        }
        return checkNotificationPermission();
    }

    private boolean checkNotificationPermission() {
        // Returns false when it had to launch a request, which tells callers to stop for now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notificationPermissionRequester != null && !notificationPermissionRequester.hasPermission()) {
            notificationPermissionRequester.request();
            return false;
        }
        return true;
    }

    private void requestLocation(double latitude, double longitude) {
        // The observer is bound to this activity's lifecycle. It carries this call's coordinates
        // along with the resolved address, so an earlier call's observer goes first.
        GeoManager.getAddressLiveData().removeObservers(this);
        GeoManager.getAddressLiveData().observe(this, addr -> onAddressResolved(latitude, longitude, addr));
        GeoManager.updateLocation(this, latitude, longitude);
    }

    private void updateLocation(Double latitude, Double longitude, Address address) {
        String city;
        String country;
        city = AddressUtils.formatAddress(address);
        // A null country name becomes an empty string, so the stored value and the label never
        // contain "null".
        if (address.getCountryName() != null) {
            country = address.getCountryName();
        } else {
            country = "";
        }

        try {
            // Address and country are written to Prefs and then read back for the label. Alarms
            // are cancelled before being rescheduled, so the ones for the old location don't
            // remain.
            Prefs.putString(this, Prefs.KEY_ADDRESS, city);
            Prefs.putString(this, Prefs.KEY_COUNTRY, country);
            currentLocation.setText(Prefs.getString(this, Prefs.KEY_ADDRESS) + ", " + Prefs.getString(this, Prefs.KEY_COUNTRY));
            AlarmScheduler.cancelNamazAlarms(this);
            AlarmScheduler.checkAndSchedule(this);
        } catch (Exception e) {
            // If storing or scheduling throws, the label still shows whatever Prefs holds.
            currentLocation.setText(Prefs.getString(this, Prefs.KEY_ADDRESS) + ", " + Prefs.getString(this, Prefs.KEY_COUNTRY));
        }
        PrayerTimeCalculator calc = new PrayerTimeCalculator();
        // Computes today's times for these coordinates, passing the stored country and 0.0 to the
        // calculator.
        PrayerTimes prayerTimes = calc.calculateToday(latitude, longitude, Prefs.getString(this, Prefs.KEY_COUNTRY), 0.0);

        // The time type (the device's offset from UTC) is what showPrayerTimes hands to
        // PrayerCalculator.formatTime as its second argument.
        showPrayerTimesOnUi(prayerTimes, PrayerCalculator.getTimeType(latitude, longitude, Prefs.getString(this, Prefs.KEY_COUNTRY)));

    }

    private void showGpsDialog() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Nothing is shown when the GPS provider is already on.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
        Toast.makeText(this, this.getString(R.string.gps_not_enabled), Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by back or an outside tap; only its two buttons close it.
        builder.setMessage(this.getString(R.string.gps_dialog_message)).setCancelable(false).setPositiveButton(this.getString(R.string.gps_dialog_positive), (d, id) -> onGpsSettingsClicked(d, id));
        builder.setNegativeButton(this.getString(R.string.gps_dialog_negative), (d, id) -> onGpsCancelClicked(d, id));
        builder.create().show();
    }

    private void showPrayerTimes(PrayerTimes prayerTimes, String timeType) {
        try {
            // Formatting and then parsing with "hh:mm a" keeps only the hour and minute on the
            // epoch day. That lets currentTime be compared with prayer times parsed the same way.
            String currentTimeString = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Calendar.getInstance().getTime());

            currentTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).parse(currentTimeString);

            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            targetTime = formatter.parse(PrayerCalculator.formatTime(prayerTimes.getIsha().toString(), timeType));

            // Isha is tested first to split the day. Example: at 01:00 PM with Isha 08:30 PM, Fajr
            // 04:45 AM, Dhuhr 12:30 PM and Asr 04:00 PM, the code passes Fajr and Dhuhr and lands
            // on Asr.
            if (currentTime.before(targetTime)) {
                //Before Isha

                String timeText = prayerTimes.getFajr().toString();
                targetTime = formatter.parse(PrayerCalculator.formatTime(timeText, timeType));

                if (currentTime.before(targetTime)) {
                    //Before Fajr
                    prayerName.setText(getString(R.string.fajr));
                    prayerTime.setText(PrayerCalculator.formatTime(timeText, timeType));

                    // Before Fajr the target is rebuilt as today's full date at the Fajr time.
                    // updateTimeToday then sets currentTime to the full current moment, so both
                    // values share the same base.
                    Date currentDate1 = Calendar.getInstance().getTime();
                    String updatedTime = new SimpleDateFormat("yyyy-MM-dd").format(currentDate1) + " " + PrayerCalculator.formatTime(timeText, timeType);


                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                    String FajrDate = formatter1.format(formatter1.parse(updatedTime));
                    targetTime = formatter1.parse(FajrDate);
                    updateTimeToday(PrayerCalculator.formatTime(prayerTimes.getIsha().toString(), timeType));
                } else {
                    timeText = prayerTimes.getDhuhr().toString();
                    targetTime = formatter.parse(PrayerCalculator.formatTime(timeText, timeType));

                    if (currentTime.before(targetTime)) {
                        //Before Dhuhr
                        prayerName.setText(getString(R.string.dhuhr));
                        prayerTime.setText(PrayerCalculator.formatTime(timeText, timeType));
                        startCountdown();
                    } else {
                        timeText = prayerTimes.getAsr().toString();
                        targetTime = formatter.parse(PrayerCalculator.formatTime(timeText, timeType));

                        if (currentTime.before(targetTime)) {
                            //Before Asr
                            prayerName.setText(getString(R.string.asr));
                            prayerTime.setText(PrayerCalculator.formatTime(timeText, timeType));
                            startCountdown();
                        } else {
                            timeText = prayerTimes.getMaghrib().toString();
                            targetTime = formatter.parse(PrayerCalculator.formatTime(timeText, timeType));

                            if (currentTime.before(targetTime)) {
                                //Before Maghrib
                                prayerName.setText(getString(R.string.maghrib));
                                prayerTime.setText(PrayerCalculator.formatTime(timeText, timeType));
                                startCountdown();
                            } else {
                                timeText = prayerTimes.getIsha().toString();
                                targetTime = formatter.parse(PrayerCalculator.formatTime(timeText, timeType));

                                // If no branch matches here, no countdown starts and the labels
                                // keep their previous text.
                                if (currentTime.before(targetTime)) {
                                    //Before Isha
                                    prayerName.setText(getString(R.string.isha));
                                    prayerTime.setText(PrayerCalculator.formatTime(timeText, timeType));
                                    startCountdown();
                                }
                            }
                        }
                    }
                }
            } else {
                //After Isha and Before Midnight
                String timeText = prayerTimes.getFajr().toString();
                targetTime = formatter.parse(PrayerCalculator.formatTime(timeText, timeType));
                prayerName.setText(getString(R.string.fajr));
                prayerTime.setText(PrayerCalculator.formatTime(timeText, timeType));

                Date currentDate1 = Calendar.getInstance().getTime();
                String updatedTime = new SimpleDateFormat("yyyy-MM-dd").format(currentDate1) + " " + PrayerCalculator.formatTime(prayerTimes.getIsha().toString(), timeType);


                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                String FajrDate = formatter1.format(formatter1.parse(updatedTime));
                scheduleNextDayPrayer(PrayerCalculator.formatTime(timeText, timeType));
            }
        } catch (
                ParseException e) {
            // A failed parse only logs the error, so the prayer labels and countdown stay as they
            // were.
            e.printStackTrace();
            Log.d("STTTTTTTT", e.getMessage());
        }
    }

    /**
     * Expects targetTime to have been set already as a full date by the caller. It builds
     * yesterday's date with the given time for logging only, then sets currentTime to now at
     * minute precision and starts the countdown.
     */
    void updateTimeToday(String prayerTime) {
        Date currentDate = Calendar.getInstance().getTime();
        String updatedTime = new SimpleDateFormat("yyyy-MM-dd").format(yesterday(currentDate)) + " " + prayerTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        Date date = null;
        try {
            date = sdf.parse(updatedTime);
            String FajrDate = sdf.format(date);

            Calendar calendar = Calendar.getInstance();
            System.out.println("Current dateTime => " + calendar.getTime());

            SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd hh:mm a");

            String NewCurrentDate = sdff.format(calendar.getTime());

            Log.d("MY Time", FajrDate);
            Log.d("My Time New", NewCurrentDate);

            // Round-tripping through "yyyy-MM-dd hh:mm a" drops the seconds, so the countdown can
            // start up to 59 s longer than the real remaining time.
            currentTime = sdff.parse(NewCurrentDate);

            startCountdown();
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("dsds", e.getMessage());
        }

        System.out.println(date);

    }

    /**
     * Example: at 09:00 PM with Fajr 04:45 AM, the target becomes tomorrow at 04:45 AM. The gap is
     * 7 h 45 min, or 27,900,000 ms.
     */
    void scheduleNextDayPrayer(String prayerTime) {
        Date currentDate = Calendar.getInstance().getTime();
        String updatedTime = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow(currentDate)) + " " + prayerTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        Date date = null;
        try {
            date = sdf.parse(updatedTime);
            String FajrDate = sdf.format(date);
            targetTime = sdf.parse(FajrDate);

            Calendar calendar = Calendar.getInstance();
            System.out.println("Current dateTime => " + calendar.getTime());

            SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd hh:mm a");

            String NewCurrentDate = sdff.format(calendar.getTime());

            Log.d("MY Time", FajrDate);
            Log.d("My Time New", NewCurrentDate);

            currentTime = sdff.parse(NewCurrentDate);

            startCountdown();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        System.out.println(date);
    }

    /**
     * Calendar.add rolls across month and year boundaries, so the first day of a month minus one
     * gives the last day of the previous month.
     */
    public Date yesterday(Date currentDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Rolls over month and year ends the same way as yesterday, for example the last day of a
     * month plus one gives the first day of the next month.
     */
    public Date tomorrow(Date currentDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, 1);
        return cal.getTime();
    }
}
