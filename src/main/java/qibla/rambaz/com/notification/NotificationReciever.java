/*
 * Turns an alarm broadcast into a notification and re-arms the schedule. onReceive reads the two
 * extras and makes sure the channel exists. It then builds a PendingIntent to PrayerActivity
 * carrying Prefs.ACTION_NOTIFICATION, posts the notification, and only then calls
 * AlarmScheduler.checkAndSchedule.
 */
package qibla.rambaz.com.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.applika.qibla.direction.R;

import app.location.AlarmScheduler;
import app.util.Prefs;
import qibla.rambaz.com.activities.PrayerActivity;

/**
 * Receives a prayer alarm set by AlarmScheduler: posts a notification naming the prayer and its
 * time (extras namaz_name, namaz_time), whose tap opens the prayer screen, then schedules the next
 * alarms.
 */
public class NotificationReciever extends BroadcastReceiver {

    public static final String CHANNEL_ID = "prayer_alarms";

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("namaz_name");
        String time = intent.getStringExtra("namaz_time");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The platform allows creating a channel with an existing id, so doing it on every
            // alarm doesn't duplicate it; channels exist only from API 26.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.prayer_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(context, PrayerActivity.class);
        open.setAction(Prefs.ACTION_NOTIFICATION);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From API 23 the PendingIntent is marked immutable. Request code 0 and the same intent
        // mean all these notifications share one PendingIntent, which FLAG_UPDATE_CURRENT
        // refreshes.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(name)
                .setContentText(context.getString(R.string.prayer_notification_text, name, time))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The id comes from the prayer name, so a later alarm for the same prayer replaces its
        // earlier notification. String.valueOf turns a missing name into "null" rather than
        // throwing.
        manager.notify(String.valueOf(name).hashCode(), builder.build());
        // Rescheduling after posting means the alarms after this one are set again each time one
        // fires.
        AlarmScheduler.checkAndSchedule(context);
    }
}
