package qibla.rambaz.com.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.location.AlarmScheduler;

/**
 * One-off work AlarmScheduler queues after setting the alarms: when it runs it schedules the
 * prayer alarms again, so they stay set (and queues itself anew).
 */
public class NotifyWork extends Worker {

    public NotifyWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AlarmScheduler.checkAndSchedule(getApplicationContext());
        return Result.success();
    }
}
