/*
 * Bridges stored appointments and the alarm service: alert rereads the JSON saved under "myFlag"
 * (written by AppointmentUtils), and for every appointment whose expiry lies in the future sets a
 * one-shot wake-up alarm that broadcasts to ShowDialogReceiver with the appointment attached.
 * cancelAlert rebuilds the matching PendingIntent to drop one of those alarms.
 */
package com.kc.call01.utli;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.kc.call01.receiver.ShowDialogReceiver;
import com.kc.common.util.SPUtils;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.util.AppDateMgr;

import java.util.Date;
import java.util.List;

public class AlertUtils {
    private static AlarmManager mAlarmManager;

    /**
     * Each appointment's rv_id, parsed as a decimal integer, is its PendingIntent request code, so
     * ids must be numeric and distinct; setting an equal PendingIntent again replaces the earlier
     * alarm for that id.
     */
    public static void alert(Context mContext) {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        String json = (String) SPUtils.get("myFlag", "");
        Gson gson = new Gson();
        AppointmentBean appointmentBean=gson.fromJson(json, AppointmentBean.class);
        List<AppointmentBean.DataBean> allList=appointmentBean == null ? null : appointmentBean.getData();
        // Nothing stored, or stored JSON without a data array, schedules nothing.
        if(allList ==null)
            return;
        for(AppointmentBean.DataBean appo : allList) {
            Date date = AppDateMgr.string2Date(appo.getRv_expirytime());
            // Expiry times at or before now are skipped, not fired at once.
            if(date.getTime()>System.currentTimeMillis()) {
                Intent mIntent = new Intent(mContext, ShowDialogReceiver.class);
                mIntent.putExtra("object",appo);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, Integer.valueOf(appo.getRv_id()), mIntent, PendingIntent.FLAG_ONE_SHOT);
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
                Log.e("ddd","设置闹钟id"+appo.getRv_id()+"   时间为+"+date.getTime());
            }
        }
    }

    public static void cancelAlert(AppointmentBean.DataBean appo, Context mContext) {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Same receiver and request code as in alert, so this is the PendingIntent alert set.
        Intent mIntent = new Intent(mContext, ShowDialogReceiver.class);
        mAlarmManager.cancel(PendingIntent.getBroadcast(mContext, Integer.valueOf(appo.getRv_id()), mIntent, PendingIntent.FLAG_ONE_SHOT));
    }
}
