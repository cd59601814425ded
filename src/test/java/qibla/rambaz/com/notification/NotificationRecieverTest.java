/*
 * Robolectric tests of the prayer notification path. An alarm from
 * AlarmSchedulerTest.alarmsAfterHome is fired by hand and must post a notification whose tap opens
 * PrayerActivity. The two workers must each bring back the five alarms, counted in the
 * AlarmManager shadow.
 */
package qibla.rambaz.com.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import androidx.work.*;
import app.location.AlarmScheduler;
import app.location.AlarmSchedulerTest;
import app.util.Prefs;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import qibla.rambaz.com.activities.PrayerActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationRecieverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = app.getSystemService(AlarmManager.class);

    @Test
    public void firedAlarmPostsTheNotificationThatOpensThePrayerScreen() throws Exception {
        // The first scheduled alarm. Its saved intent carries namaz_name and namaz_time, which
        // become the notification's title and part of its text.
        PendingIntent alarm = AlarmSchedulerTest.alarmsAfterHome(app).get(0).operation;
        Intent extras = shadowOf(alarm).getSavedIntent();
        alarm.send();
        // send() delivers the broadcast; idling the main looper lets the receiver run and post the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(extras.getStringExtra("namaz_name"), n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains(extras.getStringExtra("namaz_time")));
        // The channel must exist, as Android 8 and later drop notifications posted to an unknown
        // channel.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PrayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Prefs.ACTION_NOTIFICATION, open.getAction());
        // Opening the prayer screen with ACTION_NOTIFICATION must clear every notification, and
        // AlarmManager then holds five alarms.
        Robolectric.buildActivity(PrayerActivity.class, open).setup();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(5, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void workersScheduleTheAlarmsWhenTheyRun() {
        AlarmSchedulerTest.alarmsAfterHome(app);
        // Hand-built parameters: empty input, no tags, zero run attempts and generation.
        // Runnable::run is the executor so work runs on the calling thread. The last four services
        // are null because doWork is called directly.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        for (Worker worker : List.of(new NotifyWork(app, params), new NotifyIdleWork(app, params))) {
            // Alarms are cancelled before each worker, so each worker alone must bring the count
            // back to five.
            AlarmScheduler.cancelNamazAlarms(app);
            assertEquals(ListenableWorker.Result.success(), worker.doWork());
            assertEquals(5, shadowOf(am).getScheduledAlarms().size());
        }
    }
}
