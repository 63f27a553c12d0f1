/*
 * Shows short toasts built from the common_toast layout, whose single text view gets a background
 * chosen by a type code. The RED, GREEN and Warn helpers each pass one of the three type constants
 * to createToast, and the two error helpers append an exception message to the caller's text
 * before showing it in red.
 */
package com.kc.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kc.common.R;
import com.lzy.okgo.model.Response;

public class ToastUtil {
    public static final int TYPE_RED = 1;   // 错误提示
    public static final int TYPE_GREEN = 2; // 成功提示 
    public static final int TYPE_YELLOW = 3; // 普通提示

    /**
     * 创建一个toast
     *
     * @param msg
     * @param type
     */
    public static void createToast(Context context, String msg, int type) {
        // Made with empty text because setView below replaces the default content; the message
        // goes into the inflated text view instead.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.common_toast, null, false);
        TextView tv = (TextView) v.findViewById(R.id.textview);
        tv.setText(msg);

        // A type other than the three constants leaves the layout's own background unchanged.
        switch (type) {
            case TYPE_RED:
                tv.setBackgroundResource(R.drawable.red_and_shadow);
                break;
            case TYPE_GREEN:
                tv.setBackgroundResource(R.drawable.green_and_shadow);
                break;
            case TYPE_YELLOW:
                tv.setBackgroundResource(R.drawable.toast_yellow);
            default:
                break;
        }
        // Anchors the toast at the bottom, offset 12 px horizontally and 20 px vertically.
        toast.setGravity(Gravity.BOTTOM, 12, 20);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    public static void toastNetError(Context context, Response<String> response, String msg) {
        // With msg "Load failed: " and an exception message "timeout" the toast reads "Load
        // failed: timeout"; with no exception the suffix is empty and only "Load failed: " shows.
        String error = response.getException() != null ? response.getException().getMessage() : "";
        ToastUtil.showToastRED(context, msg + error);
    }

    public static void toastError(Context context, Exception e, String msg) {
        ToastUtil.showToastRED(context, msg + (e != null ? e.getMessage() : ""));
    }

    /**
     * 弹出带颜色的一个各类提示
     */
    public static void showToastWarn(Context context, String msg) {
        ToastUtil.createToast(context, msg, TYPE_YELLOW);
    }

    /**
     * 弹出带颜色的一个各类提示
     */
    public static void showToastGREEN(Context context, final String msg) {
        ToastUtil.createToast(context, msg, TYPE_GREEN);
    }


    /**
     * 弹出带颜色的一个各类提示
     */
    public static void showToastRED(Context context, String msg) {
        ToastUtil.createToast(context, msg, TYPE_RED);
    }
}
