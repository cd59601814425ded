package qibla.rambaz.com.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/**
 * Periodic work run while the device is idle: like NotifyWork, schedules the prayer alarms again,
 * so they stay set.
 */
public class NotifyIdleWork extends NotifyWork {

    public NotifyIdleWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
}
