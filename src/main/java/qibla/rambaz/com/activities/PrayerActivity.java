/*
 * Shows the seven daily prayer times for one location and a day up to 30 days before or after
 * today, with the Gregorian and Umm al-Qura Hijri dates, and lets each row toggle a prayer alarm.
 * onCreate creates the permission requester, binds views (which sets currentDate) and then checks
 * permission; loadLocation takes coordinates from a live fix or from saved prefs and passes them
 * to useCoordinates. That method asks GeoManager for the address, and onAddressResolved sets the
 * country and label before computing times, which showPrayerTimes turns into a new adapter. The
 * day arrows and the location search result reuse the shared latitude, longitude, country,
 * currentDate and timeType fields to recompute the list.
 */
package qibla.rambaz.com.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;
import com.telriro.permissions.MultiplePermissionsRequester;

import base.BaseActivity;

import adapters.PrayerAdapter;

import entities.LocationModel;

import models.AlarmItem;
import models.PrayerTimeItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.location.AlarmScheduler;
import app.util.ActivityUtils;
import app.util.AddressUtils;
import app.util.GeoManager;
import app.util.PrayerCalculator;
import app.util.PrayerTimeCalculator;
import app.util.Prefs;

import gps.LocationTracker;

import net.time4j.PlainDate;
import net.time4j.calendar.HijriCalendar;

import prayer.PrayerTimes;

import dates.DateParts;

public class PrayerActivity extends
		BaseActivity {

	/**
	 * Day, 1-based month and year of the displayed day; set by updateDates and read by every
	 * prayer calculation.
	 */
	private DateParts currentDate;
	/**
	 * Days away from today; the arrow handlers keep it between -30 and 30.
	 */
	private int dayOffset = 0;

	private double latitude, longitude;
	/**
	 * Starts from the saved country pref in useCoordinates and is replaced by the resolved address
	 * or the searched location.
	 */
	private String country;

	private TextView locationText, islamicDateText, englishDateText;

	/**
	 * Empty until the first location is resolved or searched; day navigation then reuses it.
	 */
	private String timeType = "";

	private MultiplePermissionsRequester permissionsRequester = null;
	/**
	 * Replaced each time showPrayerTimes succeeds, and null before the first list, which is why
	 * onSettingsResult checks it.
	 */
	private PrayerAdapter prayerAdapter = null;

	// Register for result
	ActivityResultLauncher<Intent> exactAlarmLauncher =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					this::onSettingsResult
			);

	private void setupClickListeners() {
		findViewById(R.id.imgBack).setOnClickListener(this::onBackClicked);
	}

	private void onBackClicked(View view) {
		ActivityUtils.playBackTransition(this);
		finish();
	}

	/**
	 * Rebinds the shown rows after the exact-alarm settings screen returns; does nothing if no
	 * list exists yet.
	 */
	private void onSettingsResult(ActivityResult result) {
		if (prayerAdapter != null) {
			prayerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs when the requested location permissions are granted; the null return only fits the
	 * callback's Void type.
	 */
	private Void onPermissionsGranted() {
		loadLocation();
		return null;
	}

	/**
	 * Request code 190 is the one onActivityResult matches to read the chosen location.
	 */
	private void openLocationSearch(View view) {
		ActivityUtils.playBackTransition(this);
		Intent intent = new Intent(PrayerActivity.this, SearchLoacationActivity.class);
		intent.putExtra(SearchLoacationActivity.EXTRA_MODE, 1);
		startActivityForResult(intent, 190);
	}

	/**
	 * At an offset of -30 a tap does nothing, with no feedback; dates are updated before the
	 * refresh because the refresh reads currentDate.
	 */
	private void previousDay(View view) {
		if (dayOffset > -30) {
			ActivityUtils.playTapFeedback(this);
			dayOffset--;
			updateDates();
			refreshPrayerTimes();
		}
	}

	/**
	 * Mirror of previousDay, capped at an offset of 30.
	 */
	private void nextDay(View view) {
		if (dayOffset < 30) {
			ActivityUtils.playTapFeedback(this);
			dayOffset++;
			updateDates();
			refreshPrayerTimes();
		}
	}

	/**
	 * Display names in Hijri month order, indexed 0 to 11 by getHijriMonthName.
	 */
	String[] hijriMonthNames = new String[]{"Muharram", "Safar", "Rabi_I", "Rabi_II", "Jamadi_I", "Jamadi_II", "Rajab", "Shaban", "Ramadan",
			"Shawal", "Zil-Qadah", "Zul-Hijah"};

	private void openLocationSettings(DialogInterface dialog, int id) {
		Intent callGPSSettingIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		ActivityUtils.prepareSettingsLaunch();
		startActivity(callGPSSettingIntent);
	}

	private static void cancelDialog(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	private void requestExactAlarmPermission(DialogInterface dialog, int which) {
		ActivityUtils.prepareSettingsLaunch();
		Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
				Uri.parse("package:" + getPackageName()));
		exactAlarmLauncher.launch(intent);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * The saved country serves until an address arrives; the observer is attached before
	 * updateLocation so the resolved address reaches onAddressResolved, and observing with this
	 * activity as owner ties delivery to its lifecycle.
	 */
	private void useCoordinates(double lat, double longi) {
		latitude = lat;
		longitude = longi;
		country = Prefs.getStringPref(this, Prefs.KEY_COUNTRY);
		GeoManager.getAddressLiveData().observe(this, this::onAddressResolved);
		GeoManager.updateLocation(this, latitude, longitude);
	}

	private void updatePrayerTimes() {
		// Times are computed for currentDate at the stored coordinates with the country
		// lowercased; the time type is derived from the same inputs for formatting.
		PrayerTimes timesPrayers = new PrayerTimeCalculator().calculateForDate(currentDate, latitude, longitude, country.toLowerCase(), 0);
		timeType = PrayerCalculator.getTimeType(latitude, longitude, country.toLowerCase());
		showPrayerTimes(timesPrayers, timeType);
	}

	/**
	 * With no country name the label ends in ", " and country keeps its earlier value before times
	 * are recomputed.
	 */
	private void onAddressResolved(Address address) {
		String countryNameRaw = address.getCountryName() != null ? address.getCountryName() : "";
		if (address.getCountryName() != null) {
			country = address.getCountryName();
		}
		String locationName = AddressUtils.formatAddress(address);
		locationText.setText(locationName + ", " + countryNameRaw);
		updatePrayerTimes();
	}

	/**
	 * The row position is used directly as an index into the saved alarm list, so row order and
	 * saved alarm order must line up; an index past the list's end throws.
	 */
	private void togglePrayerAlarm(int position, boolean isChecked) {
		List<AlarmItem> alarms = Prefs.getAlarms(this);
		alarms.get(position).setEnabled(isChecked);
		Prefs.saveAlarms(this, alarms);
		// Rescheduling sets only the enabled alarms, so all five are cleared first.
		AlarmScheduler.cancelNamazAlarms(this);
		AlarmScheduler.checkAndSchedule(this);
	}

	/**
	 * Builds the seven rows in a fixed order, each time formatted with timeType; a ParseException
	 * from formatting abandons the whole list and leaves the previous adapter and list on screen.
	 */
	private void showPrayerTimes(PrayerTimes prayerTimes, String timeType) {
		// Fades from full opacity to 0.1 over 500 ms and is attached to the list view below.
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);
		fadeOut.setDuration(500);
		ArrayList<PrayerTimeItem> times = new ArrayList<>();
		try {
			times.add(new PrayerTimeItem(R.drawable.ic_tab_1, R.drawable.ic_fajar, getString(R.string.fajr), PrayerCalculator.formatTime(prayerTimes.getFajr().toString(), timeType)));
			times.add(new PrayerTimeItem(R.drawable.ic_tab_2, R.drawable.ic_sunrise, getString(R.string.sunrise), PrayerCalculator.formatTime(prayerTimes.getSunrise().toString(), timeType)));
			times.add(new PrayerTimeItem(R.drawable.ic_tab_3, R.drawable.ic_zuhur, getString(R.string.dhuhr), PrayerCalculator.formatTime(prayerTimes.getDhuhr().toString(), timeType)));
			times.add(new PrayerTimeItem(R.drawable.ic_tab_4, R.drawable.ic_asar, getString(R.string.asr), PrayerCalculator.formatTime(prayerTimes.getAsr().toString(), timeType)));
			times.add(new PrayerTimeItem(R.drawable.ic_tab_5, R.drawable.ic_sunset, getString(R.string.sunset), PrayerCalculator.formatTime(prayerTimes.getMaghrib().toString(), timeType)));
			times.add(new PrayerTimeItem(R.drawable.ic_tab_6, R.drawable.ic_maghrib, getString(R.string.maghrib), PrayerCalculator.formatTime(prayerTimes.getMaghrib().toString(), timeType)));
			times.add(new PrayerTimeItem(R.drawable.ic_tab_7, R.drawable.ic_isha, getString(R.string.isha), PrayerCalculator.formatTime(prayerTimes.getIsha().toString(), timeType)));
			prayerAdapter = new PrayerAdapter(this, times, new PrayerAdapter.AlarmListener() {
				@Override
				public void onToggle(int position, boolean isEnabled) {
					togglePrayerAlarm(position, isEnabled);
				}

				@Override
				public void onExactAlarmRequired() {
					// The exact-alarm check applies only from Android 12 (API S) on, and the
					// dialog appears only when scheduling is not yet allowed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						if (!AddressUtils.canScheduleExactAlarms(PrayerActivity.this)) {
							showExactAlarmDialog();
						}
					}
				}
			});

			RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

			mRecyclerView.setAdapter(prayerAdapter);
			mRecyclerView.setAnimation(fadeOut);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the displayed day as today plus dayOffset; Calendar.add rolls over month and year
	 * ends, so an offset of -1 on the first of a month gives the previous month's last day.
	 */
	private void updateDates() {
		try {
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, dayOffset);
			String englishDate = sdf.format(cal.getTime());
			// Calendar.MONTH is 0-based, so one is added to store and convert a 1-based month.
			currentDate = new DateParts(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
			englishDateText.setText(englishDate);
			// Any failure here, including in the Hijri conversion, is logged and leaves the
			// earlier date texts in place.
			HijriCalendar hijriDate = PlainDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)).transform(HijriCalendar.class, "islamic-umalqura");
			String hijriDay = String.valueOf(hijriDate.getDayOfMonth());
			String monthName = getHijriMonthName(String.valueOf(hijriDate.getMonth()));
			String year = String.valueOf(hijriDate.getYear());
			// Shown as day, month name and year separated by " - ", with the name from
			// getHijriMonthName.
			islamicDateText.setText(hijriDay + " - " + monthName + " - " + year);
		} catch (Exception | ExceptionInInitializerError e) {
			Log.d("#Ex", e.getMessage());
		}
	}

	/**
	 * Maps the Hijri month's enum name to its display name; any unknown name returns a single
	 * space.
	 */
	String getHijriMonthName(String name) {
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

	/**
	 * Not cancelable by back or outside taps; the positive button opens the system location
	 * settings and the negative one closes the dialog.
	 */
	private void showGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gps_dialog_message)).setCancelable(false)
				.setPositiveButton(getString(R.string.gps_dialog_positive), (dialog, which) -> openLocationSettings(dialog, which));

		builder.setNegativeButton(getString(R.string.gps_dialog_negative), (dialog, which) -> cancelDialog(dialog, which));

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Callers must check for API S first; the positive button goes through exactAlarmLauncher, so
	 * onSettingsResult runs on return.
	 */
	@RequiresApi(api = Build.VERSION_CODES.S)
	private void showExactAlarmDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.permission_needed)
				.setMessage(R.string.permission_exact_alarm_message)
				.setPositiveButton(R.string.go_settings, (dialog, which) -> requestExactAlarmPermission(dialog, which))
				.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
				.show();
	}

	/**
	 * Below API 23 permissions are granted at install, so location loads at once; otherwise a
	 * later grant calls loadLocation through onPermissionsGranted.
	 */
	private void checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityUtils.hasLocationPermission(this)) {
				loadLocation();
			} else {
				// Ask for the location permissions
				permissionsRequester.request();
			}
		} else {
			loadLocation();
		}

	}

	private void initViews() {
		locationText = (TextView) findViewById(R.id.txtTimeType);
		englishDateText = (TextView) findViewById(R.id.txtEnglishDate);
		islamicDateText = (TextView) findViewById(R.id.txtIslamicDate);
		updateDates();
	}

	/**
	 * Has three outcomes: a live fix is saved to prefs and used; without a fix, saved coordinates
	 * are used; with neither, only the GPS toast and dialog appear when GPS is off.
	 */
	private void loadLocation() {
		try {
			LocationTracker locationTracker = new LocationTracker(this);
			if (locationTracker.canGetLocation()) {
				double location_lat = locationTracker.getLatitude();
				double location_lng = locationTracker.getLongitude();
				// Saving the fix lets later launches fall back to it when no live location is
				// available.
				Prefs.setDoublePref(this, Prefs.KEY_LATITUDE, location_lat);
				Prefs.setDoublePref(this, Prefs.KEY_LONGITUDE, location_lng);
				useCoordinates(location_lat, location_lng);
			} else {
				// No coordinates saved before
				if (Prefs.getDoublePref(this, Prefs.KEY_LATITUDE) == 0.0 &&
						Prefs.getDoublePref(this, Prefs.KEY_LATITUDE) == 0.0 &&
						Prefs.getDoublePref(this, Prefs.KEY_LONGITUDE) == 0.0 &&
						Prefs.getDoublePref(this, Prefs.KEY_LONGITUDE) == 0.0) {
					final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						// GPS is not enabled, show a toast and the GPS settings dialog
						Toast.makeText(this, getString(R.string.gps_not_enabled), Toast.LENGTH_SHORT).show();
						showGpsDialog();
					}
				} else {
					// Saved coordinates are used without a fresh fix, so they may be from an
					// earlier session.
					useCoordinates(Prefs.getDoublePref(this, Prefs.KEY_LATITUDE),
							Prefs.getDoublePref(this, Prefs.KEY_LONGITUDE));
				}
			}
		} catch (Exception ex) {
		}
	}

	private void refreshPrayerTimes() {
		try {
			// Reuses the time type from the last location resolution together with the date chosen
			// by day navigation.
			PrayerTimes prayerTimes = new PrayerTimeCalculator().calculateForDate(currentDate, latitude, longitude, country, 0);
			showPrayerTimes(prayerTimes, timeType);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 190) {
			if (data == null) return;
			try {
				LocationModel model = (LocationModel) data.getExtras().getSerializable("user");
				locationText.setText(model.getCity() + ", " + model.getCountry());
				longitude = Double.parseDouble(model.getLongitude());
				latitude = Double.parseDouble(model.getLatitude());
				// Storing the chosen location lets day navigation recompute times for it rather
				// than for the device location.
				country = model.getCountry();

				PrayerTimes prayerTimes = new PrayerTimeCalculator().calculateForDate(currentDate, Double.parseDouble(model.getLatitude()), Double.parseDouble(model.getLongitude()), model.getCountry(), 0);
				// The time type is derived with the lowercased country, as in updatePrayerTimes.
				timeType = PrayerCalculator.getTimeType(Double.parseDouble(model.getLatitude()), Double.parseDouble(model.getLongitude()), model.getCountry().toLowerCase());
				showPrayerTimes(prayerTimes, timeType);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayer);
		// Must be created before checkLocationPermission, which calls request() on it.
		permissionsRequester = ActivityUtils.requestPermissions(
				this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
				this::onPermissionsGranted
		);
		// Views are bound before location loading because onAddressResolved writes to
		// locationText.
		initViews();

		// Tapping the location label opens the search screen.
		findViewById(R.id.txtTimeType).setOnClickListener(this::openLocationSearch);
		checkLocationPermission();

		findViewById(R.id.imgArrowLeft).setOnClickListener(this::previousDay);
		findViewById(R.id.imgRighrArrow).setOnClickListener(this::nextDay);

		setupClickListeners();
		// On Android 12 and later, a missing exact-alarm permission is asked for as soon as the
		// screen opens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!AddressUtils.canScheduleExactAlarms(this)) {
				showExactAlarmDialog();
			}
		}


		// Launched from a notification
		Intent intent = getIntent();
		// When opened through the notification action, every notification this app has shown is
		// cleared.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(Prefs.ACTION_NOTIFICATION)) {
				// Cancel all
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.cancelAll();
			}
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
