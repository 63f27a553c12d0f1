/*
 * A lazily created single instance holds the application context and, on Android 8 and later,
 * registers its low-importance channel once in the constructor; getNotification then builds a new
 * Notification on each call for the service to post.
 */
package com.kc.chatrecord.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.kc.chatrecord.R;

/**
 * Builds the ongoing notification RecordService keeps in the foreground while a visit is recorded.
 */
public class FrontNotificationHelper {
    private static final String CHANNEL_ID = "chatrecord_record";
    private static FrontNotificationHelper instance;

    private Context context;

    private FrontNotificationHelper(Context context) {
        // The application context is kept so the static instance never holds an Activity.
        this.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "面访录音", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static FrontNotificationHelper getIstance(Context context) {
        // The first caller's context is the one used; later contexts are ignored.
        if (instance == null) {
            instance = new FrontNotificationHelper(context);
        }
        return instance;
    }

    /**
     * @param time the elapsed recording time, "HH:mm:ss"
     */
    public Notification getNotification(String time) {
        // Ongoing so it cannot be swiped away, and alert-once so each refresh with a new time
        // stays silent.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("面访助手")
                .setContentText("正在面访录音 " + time)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }
}
