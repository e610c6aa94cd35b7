/*
 * WorkManager worker that posts one notification, using the "title" and "description" keys of its
 * input data. It returns success after posting.
 */
package com.jallelia.Todo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jallelia.R;

/**
 * Runs at the time Todo_Add scheduled and shows the reminder's title and description as a
 * notification.
 */
public class UploadWorker extends Worker {

    static final String CHANNEL_ID = "reminders";

    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every run from Android 8 on. Creating a channel that
            // already exists keeps it rather than adding a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_HIGH));
        }
        // A missing key gives null, and the notification is then built without that text.
        String title = getInputData().getString("title");
        String description = getInputData().getString("description");
        // The id comes from the work request id, so different reminders normally get separate
        // notifications instead of replacing one another.
        manager.notify(getId().hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_reminder)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .build());
        return Result.success();
    }
}
