/*
 * Reads values of the current user from the content provider at one fixed URI. Every getter runs
 * its own query, takes only the first row, reads one column by name, closes the cursor and returns
 * that value. When the query yields null or no rows, each getter returns a fallback instead: an
 * empty string for the ticket, custom name and phone number, "-1" for the web host, hide flag and
 * serial number, and 1 for the message type.
 */
package com.kc.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WebConfig {
    /**
     * Callers cannot tell a missing user row from a stored empty ticket, since both come back as
     * an empty string.
     */
    public static String getAuthTicket(Context context) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"ticket", "hide", "userid", "webhost",
                "msg_type", "custom_name"}, null, null, null);
        // Closing before the early return releases a cursor that has no rows; only a null cursor
        // skips the close.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return "";
        }
        String ticket = "";
        cursor.moveToFirst();
        // The projection lists several columns but only this one is read, and getColumnIndex finds
        // it by name, so the order of the projection does not matter.
        int index = cursor.getColumnIndex("ticket");
        ticket = cursor.getString(index);
        cursor.close();
        return ticket;
    }

    public static String getCustom(Context context) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"ticket", "hide", "userid", "webhost",
                "msg_type", "custom_name"}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return "";
        }
        String customName = "";
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("custom_name");
        customName = cursor.getString(index);
        cursor.close();
        return customName;
    }

    /**
     * When no row exists the result is the text "-1", not a host, so a caller using it as a host
     * string gets "-1".
     */
    public static String getWebHost(Context context) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"ticket", "hide", "userid", "webhost",
                "msg_type", "custom_name"}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return "-1";
        }
        String webHost = "";
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("webhost");
        webHost = cursor.getString(index);
        cursor.close();
        return webHost;
    }


    public static String getNumberHide(Context context) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"ticket", "hide", "userid", "webhost",
                "msg_type", "custom_name"}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return "-1";
        }
        String hide = "";
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("hide");
        hide = cursor.getString(index);
        cursor.close();
        return hide;
    }

    /**
     * Adds serialnumber to the shared projection, since the cursor returns only the requested
     * columns and getColumnIndex would not find it otherwise.
     */
    public static String getSerialNumber(Context context) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"ticket", "hide", "userid", "webhost",
                "msg_type", "custom_name", "serialnumber"}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return "-1";
        }
        String serialNumber = "";
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("serialnumber");
        serialNumber = cursor.getString(index);
        cursor.close();
        return serialNumber;
    }

    /**
     * The value is stored as text and parsed with Integer.valueOf, so a row holding "2" yields 2,
     * text that is not a decimal integer throws NumberFormatException, and with no row the result
     * is 1.
     */
    public static int getSendMsgType(Context context) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"ticket", "hide", "userid", "webhost",
                "msg_type", "custom_name", "serialnumber"}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return 1;
        }
        String msgType = "";
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("msg_type");
        msgType = cursor.getString(index);
        cursor.close();
        return Integer.valueOf(msgType);
    }

    /**
     * Like getSerialNumber, extends the projection with the single column it reads, here
     * phonenumber.
     */
    public static String getPhoneNumber(Context context) {
        Uri uri = Uri.parse("content://com.kc.clouddesk/user");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"ticket", "hide", "userid", "webhost",
                "msg_type", "custom_name", "phonenumber"}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return "";
        }
        String phoneNumber = "";
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("phonenumber");
        phoneNumber = cursor.getString(index);
        cursor.close();
        return phoneNumber;
    }
}
