package com.kc.clouddesk.utils;

import android.content.Context;
import android.database.Cursor;

import com.kc.common.entry.CallLog;

/**
 * 读系统通话记录
 */
public class CallLogUtils {
    private static CallLogUtils instance;

    public static CallLogUtils instance() {
        if (instance == null) {
            instance = new CallLogUtils();
        }
        return instance;
    }

    /**
     * 该号码最新的一条通话记录，没有时为 null
     */
    public CallLog getCallLogFromNumber(Context context, String number) {
        Cursor cursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                new String[]{android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.DURATION},
                android.provider.CallLog.Calls.NUMBER + "=?", new String[]{number},
                android.provider.CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CallLog callLog = new CallLog();
            callLog.setType(cursor.getInt(0));
            callLog.setDuration(cursor.getLong(1));
            return callLog;
        } finally {
            cursor.close();
        }
    }
}
