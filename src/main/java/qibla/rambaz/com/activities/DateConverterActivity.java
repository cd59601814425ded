/*
 * Converts a Gregorian date, entered as a typed year and month and day spinners, into an Umm
 * al-Qura Hijri date and shows its day, month number, year and full text. onCreate binds the
 * inputs, fills both spinners with zero-padded strings and runs convertDate once with showGuide
 * true. That first run skips the result animation, and if the year field is empty it only shows
 * the fill-year toast. The convert handler calls convertDate with false, so its results animate
 * in, and any exception from parsing or date building becomes the date error toast.
 */
package qibla.rambaz.com.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.applika.qibla.direction.R;

import base.BaseActivity;

import app.util.ActivityUtils;

import net.time4j.PlainDate;
import net.time4j.calendar.HijriCalendar;
import net.time4j.SystemClock;
import net.time4j.engine.StartOfDay;

public class DateConverterActivity extends BaseActivity {

    TextView fullDateText;
    TextView dayText;
    TextView monthText;
    TextView yearText;

    Spinner monthSpinner;
    Spinner daySpinner;

    /**
     * Zero-padded labels are parsed back with Integer.parseInt in convertDate, so "08" becomes 8.
     */
    String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * Every month offers days 01 to 31; impossible pairs are left for PlainDate.of to reject.
     */
    String[] days = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
            "13", "14", "15", "16", "17",
            "18", "19", "20", "21", "22",
            "23", "24", "25", "26",
            "27", "28", "29", "30", "31"};

    EditText yearInput;
    boolean pending = false;

    private void setupBackButton() {
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        ActivityUtils.playBackTransition(this);
        finish();
    }

    /**
     * An exception from convertDate, such as for day 30 of month 02, shows the date error toast;
     * the result views keep their previous text.
     */
    public void onclickConvert(View view) {
        try {
            convertDate(false);
        } catch (Exception e) {
            Toast.makeText(this, R.string.valid_date_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the Hijri month's enum name, as produced by its toString, to 1 to 12; for example
     * "RAMADAN" gives 9, and any other string gives 0.
     */
    int getMonthNumber(String name) {
        switch (name) {
            case "MUHARRAM":
                return 1;
            case "SAFAR":
                return 2;
            case "RABI_I":
                return 3;
            case "RABI_II":
                return 4;
            case "JUMADA_I":
                return 5;
            case "JUMADA_II":
                return 6;
            case "RAJAB":
                return 7;
            case "SHABAN":
                return 8;
            case "RAMADAN":
                return 9;
            case "SHAWWAL":
                return 10;
            case "DHU_AL_QIDAH":
                return 11;
            case "DHU_AL_HIJJAH":
                return 12;
        }
        return 0;
    }

    void convertDate(boolean showGuide) {
        HijriCalendar hijriCalendar = SystemClock.inLocalView().now(HijriCalendar.family(), HijriCalendar.VARIANT_UMALQURA, StartOfDay.EVENING).toDate();
        int year;
        // An empty year field shows the fill-year toast and returns before any result view
        // changes.
        if (yearInput.getText() != null && !yearInput.getText().toString().isEmpty()) {
            // Non-numeric text makes parseInt throw, which reaches the caller instead of a toast
            // from here.
            year = Integer.parseInt(yearInput.getText().toString());
            // Only years 1883 through 2076 inclusive pass; a year such as 1882 shows the error
            // toast and leaves the results untouched.
            if (year < 1883 || year > 2076) {
                Toast.makeText(this, R.string.valid_date_error, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(this, R.string.fill_year, Toast.LENGTH_SHORT).show();

            return;
        }
        int month = Integer.parseInt(monthSpinner.getSelectedItem().toString());
        int day = Integer.parseInt(daySpinner.getSelectedItem().toString());
        // PlainDate.of throws for an impossible day such as 31 in month 04; a valid date is
        // converted with the Umm al-Qura variant named by its string id.
        HijriCalendar hijriDate = PlainDate.of(year, month, day).transform(HijriCalendar.class, "islamic-umalqura");
        String fullDate = String.valueOf(hijriDate);
        fullDateText = (TextView) findViewById(R.id.txtdateInfo);
        dayText = (TextView) findViewById(R.id.txtDayIs);
        dayText.setText(String.valueOf(hijriDate.getDayOfMonth()));
        monthText = (TextView) findViewById(R.id.txtMonthIS);
        // The month is shown as a number via getMonthNumber rather than by name.
        monthText.setText(String.valueOf(getMonthNumber(hijriDate.getMonth().toString())));
        yearText = (TextView) findViewById(R.id.txtYearIs);
        yearText.setText(String.valueOf(hijriDate.getYear()));
        fullDateText.setText(fullDate);
        // Only the button path animates the results; the first conversion from onCreate shows them
        // without animation.
        if (!showGuide) {
            ActivityUtils.animateResultIn(this, 800);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_converter);

        yearInput = (EditText) findViewById(R.id.txtYearG);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item_layout, months);
        monthSpinner = (Spinner) findViewById(R.id.txtMonthG);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        daySpinner = (Spinner) findViewById(R.id.txtDayG);
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item_layout, days);
        daySpinner.setAdapter(dayAdapter);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        yearInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false leaves the Done action unconsumed, so the keyboard's own
                // handling still runs after focus is cleared.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    yearInput.clearFocus();
                }
                return false;
            }
        });


        // Fills the result views from whatever year the field holds when the screen opens.
        convertDate(true);
        setupBackButton();


    }
}
