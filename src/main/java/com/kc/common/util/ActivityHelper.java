package com.kc.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens the screens of the other modules (through ARouter) and the system dialer, SMS app and home.
 * Works from services and other threads: every start is a new task from the application context.
 */
public class ActivityHelper {

    /**
     * 电访助手，json 为号码列表，type 为来源
     */
    public static void startCallAgent(String json, String id, int type) {
        ARouter.getInstance().build("/callagent/activity/main")
                .withString("json", json)
                .withString("id", id)
                .withInt("type", type)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation();
    }

    /**
     * 电访助手，单个号码
     */
    public static void startCallAgent(String number, String id) {
        ARouter.getInstance().build("/callagent/activity/main")
                .withString("number", number)
                .withString("id", id)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation();
    }

    /**
     * 短信编辑，json 为 {"list":[{name,phone,title}]}
     */
    public static void startSms(String json) {
        ARouter.getInstance().build("/sms/activity/edit")
                .withString("json", json)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation();
    }

    /**
     * 内置浏览器打开 url
     */
    public static void startWebApp(String from, String url) {
        ARouter.getInstance().build("/broswer/activity/broswer")
                .withString("web_url", url)
                .withString("from", from)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation();
    }

    /**
     * 添加预约
     */
    public static void addAppoiment(Context context, String id, String task, String phone) {
        ARouter.getInstance().build("/callagent/activity/make_appoiment")
                .withString("id", id)
                .withString("task", task)
                .withString("phone", phone)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation(context);
    }

    /**
     * 系统拨号界面
     */
    public static void startCall(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SPUtils.context.startActivity(intent);
    }

    /**
     * 系统短信界面
     */
    public static void startSms(String phone, String msg) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SPUtils.context.startActivity(intent);
    }

    /**
     * 回到桌面
     */
    public static void startHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SPUtils.context.startActivity(intent);
    }
}
