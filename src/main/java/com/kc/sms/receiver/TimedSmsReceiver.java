/*
 * Runs when the alarm set by SmsActivity.send fires, and sends each prepared text. The two extras
 * are parallel arrays built together, so messages[i] goes to numbers[i].
 */
package com.kc.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kc.common.util.SendMsgUtil;

/**
 * Fired by the alarm SmsActivity sets for a timed send: sends messages[i] to numbers[i].
 */
public class TimedSmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String[] numbers = intent.getStringArrayExtra("numbers");
        String[] messages = intent.getStringArrayExtra("messages");
        for (int i = 0; i < numbers.length; i++) {
            SendMsgUtil.sendSms(messages[i], numbers[i], context);
        }
    }
}
