/*
 * Sends a text in the background through SmsManager, split into parts that each fit one SMS, and
 * requests a SENT_SMS_ACTION broadcast for every part.
 */
package com.kc.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SendMsgUtil {

    /**
     * 后台直接发送短信，发送结果广播 SENT_SMS_ACTION
     */
    public static void sendSms(String content, String number, Context context) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messages = smsManager.divideMessage(content);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        // sendMultipartTextMessage takes one sent intent per part, so this single PendingIntent is
        // listed once for each part.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SENT_SMS_ACTION"), PendingIntent.FLAG_IMMUTABLE);
        for (int i = 0; i < messages.size(); i++) {
            sentIntents.add(sentPI);
        }
        // The delivery list is null, so no delivery reports are requested.
        smsManager.sendMultipartTextMessage(number, null, messages, sentIntents, null);
    }
}
