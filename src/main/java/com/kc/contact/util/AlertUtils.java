/*
 * Schedules and cancels one RTC wake-up alarm per stored appointment, each firing
 * ShowDialogReceiver at that appointment's expiry time. alert reads the appointment JSON saved
 * under Tools.FLAG. cancelAlert rebuilds the same PendingIntent from the appointment's rv_id to
 * remove its alarm.
 */
package com.kc.contact.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.kc.common.util.SPUtils;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.receiver.ShowDialogReceiver;

import java.util.Date;
import java.util.List;

public class AlertUtils {
    private static AlarmManager mAlarmManager;


    public static void alert(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String mySp = (String) SPUtils.get(Tools.FLAG, "");
        Gson gson = new Gson();
        // Gson returns null for the empty default string, which leads to the early return below.
        AppointmentBean appointments = gson.fromJson(mySp, AppointmentBean.class);
        List<AppointmentBean.DataBean> data = appointments == null ? null : appointments.getData();
        if (data == null) {
            return;
        }
        for (AppointmentBean.DataBean dataBean : data) {
            String rv_expirytime = dataBean.getRv_expirytime();
            Date date = AppDateMgr.string2Date(rv_expirytime);
            // Expiry times already past get no alarm.
            if (date.getTime() > System.currentTimeMillis()) {
                Intent intent = new Intent(context, ShowDialogReceiver.class);
                intent.putExtra("object", dataBean);
                // rv_id parsed as an int is the request code, so each appointment has its own
                // PendingIntent. rv_id must be numeric or Integer.valueOf throws.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(dataBean.getRv_id()), intent, PendingIntent.FLAG_ONE_SHOT);
                // On current Android versions set() may deliver the alarm somewhat late to save
                // battery.
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
                Log.e("ddd", "设置闹钟id" + dataBean.getRv_id() + "   时间为+" + date.getTime());
            }
        }
    }


    public static void cancelAlert(AppointmentBean.DataBean dataBean, Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ShowDialogReceiver.class);
        // Extras are ignored when PendingIntents are matched, so this intent without "object"
        // still finds the alarm made in alert.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(dataBean.getRv_id()), intent, PendingIntent.FLAG_ONE_SHOT);
        mAlarmManager.cancel(pendingIntent);
    }
}
