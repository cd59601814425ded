/*
 * Schedules exact daily prayer alarms and background notify work on Android. updatePrayerAlarms
 * reads the saved latitude, longitude and time zone, computes today's and tomorrow's prayer times,
 * and passes them to scheduleNamazAlarms. For each enabled alarm slot, that method picks today's
 * time if it is still ahead and tomorrow's otherwise. setNamazAlarm turns an "hh:mm a" string into
 * a calendar time, registers a broadcast to NotificationReciever under a fixed request code, and
 * re-enqueues the WorkManager jobs. checkAndSchedule either cancels the five request codes or
 * reschedules everything, depending on a stored flag.
 */
package app.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import dates.DateParts;
import models.AlarmItem;
import prayer.PrayerTimes;
import app.util.PrayerCalculator;
import app.util.PrayerTimeCalculator;
import app.util.Prefs;

import qibla.rambaz.com.notification.NotificationReciever;
import qibla.rambaz.com.notification.NotifyIdleWork;
import qibla.rambaz.com.notification.NotifyWork;

public class AlarmScheduler {

    /**
     * Preference key read by checkAndSchedule, with a default of true, so alarms are scheduled
     * unless false has been stored.
     */
    public static String prefKeyIsNot = "is_not";

    /**
     * Any exception from reading prefs or from calculation is swallowed, so on failure nothing is
     * scheduled and no error reaches the caller.
     */
    public static void updatePrayerAlarms(Context c) {
        try {
            // timeType is later handed to PrayerCalculator.formatTime to render each prayer time
            // as a string.
            String timeType = PrayerCalculator.getTimeType(
                    Prefs.read(c, Prefs.KEY_LATITUDE),
                    Prefs.read(c, Prefs.KEY_LONGITUDE),
                    Prefs.readTimeZone(c, Prefs.KEY_TIME_ZONE)
            );

            // The same zero offset is passed to both days so today's and tomorrow's times are
            // computed alike.
            double offset = 0.0;

            PrayerTimeCalculator cal = new PrayerTimeCalculator();
            PrayerTimes todayTimes = cal.calculateToday(
                    Prefs.read(c, Prefs.KEY_LATITUDE),
                    Prefs.read(c, Prefs.KEY_LONGITUDE),
                    Prefs.readTimeZone(c, Prefs.KEY_TIME_ZONE),
                    offset
            );

            // Tomorrow's times are needed for every prayer whose time today has already passed
            // when scheduling runs.
            PrayerTimeCalculator calTomorrow = new PrayerTimeCalculator();
            PrayerTimes tomorrowTimes = calTomorrow.calculateForDate(
                    tomorrowDate(),
                    Prefs.read(c, Prefs.KEY_LATITUDE),
                    Prefs.read(c, Prefs.KEY_LONGITUDE),
                    Prefs.readTimeZone(c, Prefs.KEY_TIME_ZONE),
                    offset
            );

            scheduleNamazAlarms(todayTimes, tomorrowTimes, c, timeType);

        } catch (Exception ignored) {
        }
    }

    /**
     * Calendar months are zero-based, so +1 gives 1 to 12. Adding to DAY_OF_YEAR rolls over month
     * and year, so the last day of December yields day 1, month 1 of the next year.
     */
    private static DateParts tomorrowDate(){

        Calendar c = Calendar.getInstance();

        // set the calendar to tomorrow's date
        c.add(Calendar.DAY_OF_YEAR, 1);

        //Tomorrow's date
        return new DateParts(c.get(Calendar.DATE),c.get(Calendar.MONTH) + 1,c.get(Calendar.YEAR));
    }


    /**
     * Saves seven identical enabled items, enough to cover the highest slot index (6) that
     * scheduleNamazAlarms reads. It then calls checkAndSchedule, which comes back through
     * updatePrayerAlarms into scheduleNamazAlarms, where the list is now found.
     */
    private static void initDefaultAlarms(Context context){
        List<AlarmItem> list = new ArrayList<>();
        list.add(new AlarmItem(null,"",true,true));
        list.add(new AlarmItem(null,"",true,true));
        list.add(new AlarmItem(null,"",true,true));
        list.add(new AlarmItem(null,"",true,true));
        list.add(new AlarmItem(null,"",true,true));
        list.add(new AlarmItem(null,"",true,true));
        list.add(new AlarmItem(null,"",true,true));
        Prefs.saveAlarmItems(context,list);
        checkAndSchedule(context);
    }


    /**
     * Parses with the default locale, so only the time of day is kept and adding minutes wraps
     * past midnight. In an English locale, "11:50 PM" plus 20 gives "12:10 am". The result is
     * lowercased, and input that cannot be parsed is returned unchanged.
     */
    public static String addMinutes(String time, int minutes) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            Date mDate = sdf.parse(time);
            Calendar cal = Calendar.getInstance();
            if(mDate!=null){
                cal.setTime(mDate);
            }
            cal.add(Calendar.MINUTE, minutes);
            return sdf.format(cal.getTime()).toLowerCase();
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    public static void scheduleNamazAlarms(PrayerTimes todayTimes, PrayerTimes tomorrowTimes, Context c,String timeType) {
        try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                // Formatting now and parsing it back through "hh:mm a" strips the date, so now
                // shares the same base day as each parsed prayer time and before() compares only
                // the time of day.
                String nowText = simpleDateFormat.format(Calendar.getInstance().getTime());
                Date now = simpleDateFormat.parse(nowText);
                try {

                    List<AlarmItem> alarmItems = Prefs.getAlarmItems(c);
                    // With no saved items, defaults are created and scheduling runs again from
                    // there; this call schedules nothing itself.
                    if(alarmItems == null){
                        initDefaultAlarms(c);
                    }
                    else{

                        // Worked case: at 14:30 with today's Asr at 3:45 pm, the today branch is
                        // taken; at 16:00, tomorrow's Asr is used with shallBeTomorrow true. Slots
                        // 1 and 4 are not read here, and no alarm uses code 202.
                        if(alarmItems.get(0).isEnabled()){
                            // addMinutes with 0 only normalises the formatted time to lowercase
                            // "hh:mm a" so it parses the same way as now.
                            String timePrayer = addMinutes(PrayerCalculator.formatTime(todayTimes.getFajr().toString(), timeType),0);
                            if(now.before(simpleDateFormat.parse(timePrayer))){
                                setNamazAlarm(c, timePrayer, "Fajhar", false, 201,false);
                                Log.d("TAG_ALARM", "s.............2 " + "Fajhar Today");
                            }
                            else{
                                timePrayer = addMinutes(PrayerCalculator.formatTime(tomorrowTimes.getFajr().toString(), timeType),0);
                                setNamazAlarm(c, timePrayer, "Fajhar", false, 201,true);
                                Log.d("TAG_ALARM", "s.............2 " + "Fajhar Tomorrow");
                            }
                        }

                        // A list shorter than seven throws IndexOutOfBoundsException at the first
                        // missing slot; the outer catch swallows it, so later slots go
                        // unscheduled.
                        if(alarmItems.get(2).isEnabled()){
                            String timePrayer = addMinutes(PrayerCalculator.formatTime(todayTimes.getDhuhr().toString(), timeType),0);
                            if(now.before(simpleDateFormat.parse(timePrayer))){
                                setNamazAlarm(c, timePrayer, "Dhuhar", false, 203,false);
                                Log.d("TAG_ALARM", "s.............4 " + "Dhuhar Today");
                            }
                            else{
                                timePrayer = addMinutes(PrayerCalculator.formatTime(tomorrowTimes.getDhuhr().toString(), timeType),0);
                                setNamazAlarm(c, timePrayer, "Dhuhar", false, 203,true);
                                Log.d("TAG_ALARM", "s.............4 " + "Dhuhar Tomorrow");
                            }
                        }

                        if(alarmItems.get(3).isEnabled()){
                            String timePrayer = addMinutes(PrayerCalculator.formatTime(todayTimes.getAsr().toString(), timeType),0);
                            if(now.before(simpleDateFormat.parse(timePrayer))){
                                setNamazAlarm(c, timePrayer, "Asr", false, 204,false);
                                Log.d("TAG_ALARM", "s.............5 " + "Asr Today");
                            }
                            else{
                                timePrayer = addMinutes(PrayerCalculator.formatTime(tomorrowTimes.getAsr().toString(), timeType),0);
                                setNamazAlarm(c, timePrayer, "Asr", false, 204,true);
                                Log.d("TAG_ALARM", "s.............5 " + "Asr Tomorrow");
                            }
                        }

                        if(alarmItems.get(5).isEnabled()){
                            String timePrayer = addMinutes(PrayerCalculator.formatTime(todayTimes.getMaghrib().toString(), timeType),0);
                            if(now.before(simpleDateFormat.parse(timePrayer))){
                                setNamazAlarm(c, timePrayer, "Maghrib", false, 205,false);
                                Log.d("TAG_ALARM", "s.............6 " + "Maghrib Today");
                            }
                            else{
                                timePrayer = addMinutes(PrayerCalculator.formatTime(tomorrowTimes.getMaghrib().toString(), timeType),0);
                                setNamazAlarm(c, timePrayer, "Maghrib", false, 205,true);
                                Log.d("TAG_ALARM", "s.............6 " + "Maghrib Tomorrow");
                            }
                        }

                        if(alarmItems.get(6).isEnabled()){
                            String timePrayer = addMinutes(PrayerCalculator.formatTime(todayTimes.getIsha().toString(), timeType),0);
                            if(now.before(simpleDateFormat.parse(timePrayer))){
                                setNamazAlarm(c, timePrayer, "Isha", false, 206,false);
                                Log.d("TAG_ALARM", "s.............7 " + "Isha Today");
                            }
                            else{
                                timePrayer = addMinutes(PrayerCalculator.formatTime(tomorrowTimes.getIsha().toString(), timeType),0);
                                setNamazAlarm(c, timePrayer, "Isha", false, 206,true);
                                Log.d("TAG_ALARM", "s.............7 " + "Isha Tomorrow");
                            }
                        }

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
        } catch (Exception ignored) {
        }
    }

    /**
     * REPLACE with a three-hour delay means each call pushes the NotifyWork run back to three
     * hours after the latest call. setNamazAlarm calls this for every alarm, so one scheduling
     * pass enqueues it several times.
     */
    public static void scheduleNotifyWork(Context c) {
        WorkManager mWorkManager = WorkManager.getInstance(c);
        mWorkManager.cancelUniqueWork("work_manger");
        OneTimeWorkRequest notifyAlarmWork = new OneTimeWorkRequest.Builder(NotifyWork.class)
                .setInitialDelay((3 * 60), TimeUnit.MINUTES)
                .addTag("work_manger")
                .build();
        WorkManager.getInstance(c).enqueueUniqueWork("work_manger", ExistingWorkPolicy.REPLACE, notifyAlarmWork);

        scheduleIdleWork(c);
    }

    /**
     * Runs only on API 23 and above. NotifyIdleWork repeats every 100 minutes, starts after 5
     * minutes, and runs only while the device is idle. REPLACE restarts its schedule on each call.
     */
    private static void scheduleIdleWork(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WorkManager mWorkManager = WorkManager.getInstance(c);
            mWorkManager.cancelUniqueWork("work_manger_idle");
            PeriodicWorkRequest notifyIdleWork =
                    new PeriodicWorkRequest.Builder(NotifyIdleWork.class, 100, TimeUnit.MINUTES)
                            .setInitialDelay(5, TimeUnit.MINUTES)
                            .addTag("work_manger_idle")
                            .setConstraints(new Constraints.Builder()
                                    .setRequiresDeviceIdle(true)
                                    .build())
                            .build();
            WorkManager.getInstance(c).enqueueUniquePeriodicWork("work_manger_idle", ExistingPeriodicWorkPolicy.REPLACE, notifyIdleWork);
        }
    }



    /**
     * requestCode is the PendingIntent request code. Reusing a code with the same intent replaces that
     * alarm and, through FLAG_UPDATE_CURRENT, its extras. An empty time sets no alarm but still
     * schedules the notify work.
     */
    public static void setNamazAlarm(Context context, String timeNamaz, String label, boolean isAdhan, int requestCode,boolean shallBeTomorrow) {
        // The extras are attached even when the time is empty, though such an intent is never
        // registered.
        Intent notificationReceiverIntent = new Intent(context, NotificationReciever.class);
        notificationReceiverIntent.putExtra("namaz_name", label);
        notificationReceiverIntent.putExtra("namaz_time", timeNamaz);
        notificationReceiverIntent.putExtra("namaz_adhan", isAdhan);
        if (!timeNamaz.equals("")) {
            try {
                logDebug(context,"AlarmHelper#setNotificationsAlarm(): Alarm set at: " + timeNamaz + " : " + label);
                SimpleDateFormat amPmFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                // Round trip to 24-hour form: "05:12 am" becomes "05:12" and "07:45 pm" becomes
                // "19:45".
                String time24Hour = (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(amPmFormat.parse(timeNamaz));
                String[] parts = time24Hour.split(":");
                if (parts.length > 0) {
                    int hour = Integer.parseInt(parts[0]);
                    int minute = Integer.parseInt(parts[1].split(" ")[0]);
                    // The Calendar starts at the current moment. A day is added before the clock
                    // fields are set, so callers must pass shallBeTomorrow true when the time has
                    // already passed today, or the alarm lies in the past.
                    Calendar c = Calendar.getInstance();
                    if(shallBeTomorrow){
                        c.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    c.set(Calendar.SECOND, 0);

                    notificationReceiverIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent;
                    // PendingIntent matching ignores extras, so the request code alone separates
                    // the five prayer alarms, and FLAG_UPDATE_CURRENT overwrites the stored
                    // extras. FLAG_IMMUTABLE is added only from API 23.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationReceiverIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (am != null) {
                        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze;
                        // older versions use plain setExact.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
                        } else {
                            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
                        }
                    }


                    Log.d("TAG_ALARM", "s.............8 "+label + " " + (new SimpleDateFormat("yyyy-MM-dd_HH:mmss", Locale.getDefault())).format(c.getTime()));

                } else {
                    logDebug(context,"AlarmHelper#setNotificationsAlarm(): Alarm is Null ");
                }
            } catch (ParseException e) {
                e.printStackTrace();
                logDebug(context,"AlarmHelper#setNotificationsAlarm(): Alarm set at: " + e.getMessage());
            }
        }
        // Runs even when the time is empty or failed to parse.
        scheduleNotifyWork(context);
    }

    /**
     * The body is empty, so every message passed here is discarded.
     */
    public static void logDebug(Context context,String message){
    }

    /**
     * When the flag is true, alarms are recomputed and notify work is scheduled once more after
     * the calls already made inside setNamazAlarm.
     */
    public static void checkAndSchedule(Context c) {
        if (!Prefs.getBoolean(c, prefKeyIsNot,true)) {
            cancelNamazAlarms(c);
        }
        else{
            updatePrayerAlarms(c);
            scheduleNotifyWork(c);
        }
    }

    /**
     * Rebuilds bare intents for the same receiver and request codes; extras do not take part in
     * matching, so these match the alarms set by setNamazAlarm. Notify work is left enqueued.
     */
    public static void cancelNamazAlarms(Context c) {
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Intent notificationReceiverIntent = new Intent(c, NotificationReciever.class);
        if (alarmManager != null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 201, notificationReceiverIntent, flags);
            alarmManager.cancel(pendingIntent);
            pendingIntent = PendingIntent.getBroadcast(c, 203, notificationReceiverIntent, flags);
            alarmManager.cancel(pendingIntent);
            pendingIntent = PendingIntent.getBroadcast(c, 204, notificationReceiverIntent, flags);
            alarmManager.cancel(pendingIntent);
            pendingIntent = PendingIntent.getBroadcast(c, 205, notificationReceiverIntent, flags);
            alarmManager.cancel(pendingIntent);
            pendingIntent = PendingIntent.getBroadcast(c, 206, notificationReceiverIntent, flags);
            alarmManager.cancel(pendingIntent);
        }
    }

}
