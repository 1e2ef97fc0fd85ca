/*
 * Shared base of MorningNotifyService and EveningNotifyService: on create it makes the reminder's
 * notification channel (API 26+), shows the reminder notification and runs in the foreground.
 */
package com.dm.apps.multi.musiceditor.st.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dm.apps.multi.musiceditor.st.R;

/**
 * Each subclass fixes the channel id, channel name, notification id and text through the
 * constructor. They stay final for the service's life.
 */
abstract class NotifyService extends Service {
    private final String channelId;
    private final String channelName;
    private final int notificationId;
    private final String text;

    NotifyService(String channelId, String channelName, int notificationId, String text) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationId = notificationId;
        this.text = text;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26. Below that, NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id leaves it as it is, so repeated
            // service creation is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_default_art)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .build();
        // The notification is posted once per service creation, not once per start command.
        startForeground(notificationId, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to re-create the service after it is killed. onCreate then
        // runs again and posts the notification again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
