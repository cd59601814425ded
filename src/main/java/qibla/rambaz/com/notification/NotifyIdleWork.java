package qibla.rambaz.com.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.location.AlarmScheduler;

/**
 * Periodic work run while the device is idle: schedules the prayer alarms again, so they stay set.
 */
public class NotifyIdleWork extends Worker {

    public NotifyIdleWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AlarmScheduler.checkAndSchedule(getApplicationContext());
        return Result.success();
    }
}
