/*
 * Handles an appointment alarm broadcast. It sends two broadcasts when a specific package is in
 * the foreground, and otherwise posts a system notification. onReceive stores the context in
 * mContext, which the helper methods then use. sendNotify calls getActivePackages to choose the
 * path. showNotifycation first sends the desk unread broadcast through sendDeskReceiver, then
 * builds the notification, which opens the activity returned by appointmentList.
 */
package com.kc.contact.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.kc.contact.R;
import com.kc.contact.activity.AppointmentActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShowDialogReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "appointment";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be set before sendNotify, since every helper reads mContext.
        mContext = context;
        sendNotify();
    }

    private void sendNotify() {
        String[] packages = getActivePackages();
        if (packages != null) {
            for (String packageName : packages) {
                // When that package is in the foreground, two broadcasts go out in place of the
                // notification, and the return skips showNotifycation.
                if (packageName.equals("com.call580.call01")) {
                    Intent intent = new Intent();
                    intent.setAction("com.annxz.phonecall.mainReceiver");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    mContext.sendBroadcast(intent);
                    Intent refreshDot = new Intent();
                    refreshDot.setAction("com.annxz.phonecall.refreshdot");
                    refreshDot.addCategory(Intent.CATEGORY_DEFAULT);
                    mContext.sendBroadcast(refreshDot);
                    return;
                }
            }
            // Reached only when no foreground process lists that package.
            showNotifycation();
        }
    }

    //获取前台进程的包名
    String[] getActivePackages() {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final Set<String> activePackages = new HashSet<String>();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // pkgList holds every package running in the process, so all of them count as
                // active.
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        // Always returns an array, empty when nothing is in the foreground.
        return activePackages.toArray(new String[activePackages.size()]);
    }

    private void showNotifycation() {
        // The unread broadcast goes out before the notification is built.
        sendDeskReceiver();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel with an existing id does not change the importance the user
            // already has for it, so calling this on every alarm is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "预约提醒", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(mContext, appointmentList());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("您有一个新的预约")
                .setContentText("您有一个新的预约已到期,请及时处理")
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // The fixed id 5 means a new reminder replaces any earlier one still shown, so only one
        // appears at a time.
        notificationManager.notify(5, notification);
    }

    /** The appointment list the notification opens. */
    protected Class<?> appointmentList() {
        // Subclasses can override this to open a different activity.
        return AppointmentActivity.class;
    }

    private void sendDeskReceiver() {
        Intent intent = new Intent();
        // The extras name the package and an unread type of 1 for whoever handles this action.
        intent.putExtra("packageName", "com.call580.call01");
        intent.putExtra("type", 1);
        intent.setAction("com.desk.unread.receiver");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.sendBroadcast(intent);
    }
}
