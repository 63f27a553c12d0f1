/*
 * Builds ACTION_SEND intents for text or for a file, aims them at an app package or at one
 * activity in it, and starts them. When no app can take the intent, a toast names the missing app.
 * Files are passed as FileProvider content URIs with read permission granted, and shareFile wraps
 * the intent in a chooser. ShareTools reuses target, start, uriOf and the package constants.
 */
package com.kc.miniweb.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.kc.common.util.ToastUtil;

import java.io.File;

/**
 * 用系统分享 intent 把文字或文件交给 QQ、QQ空间、微信、企业微信、TIM 或任意应用；文件经 FileProvider 交出。
 */
public class CommonTool {
    /**
     * The *_SHARE and WECHAT_TIMELINE names are used as explicit activity classes. WEWORK and TIM
     * are used only to restrict the package.
     */
    static final String QQ = "com.tencent.mobileqq";
    static final String QQ_SHARE = "com.tencent.mobileqq.activity.JumpActivity";
    static final String QZONE = "com.qzone";
    static final String QZONE_SHARE = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
    static final String WECHAT = "com.tencent.mm";
    static final String WECHAT_SHARE = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    static final String WEWORK = "com.tencent.wework";
    static final String TIM = "com.tencent.tim";

    public static void shareToQQZoneForText(Context context, String text) {
        start(context, textIntent(text, QZONE, QZONE_SHARE), "QQ空间");
    }

    public static void shareToQQForText(Context context, String text) {
        start(context, textIntent(text, QQ, QQ_SHARE), "QQ");
    }

    public static void shareToWechatForText(Context context, String text) {
        start(context, textIntent(text, WECHAT, WECHAT_SHARE), "微信");
    }

    public static void shareWork(Context context, String text) {
        start(context, textIntent(text, WEWORK, null), "企业微信");
    }

    public static void shareTim(Context context, String text) {
        start(context, textIntent(text, TIM, null), "腾讯TIM");
    }

    public static void shareToQQForFile(Context context, String path) {
        start(context, fileIntent(context, new File(path), QQ, QQ_SHARE), "QQ");
    }

    public static void shareToWechatForFile(Context context, String path) {
        start(context, fileIntent(context, new File(path), WECHAT, WECHAT_SHARE), "微信");
    }

    public static void shareWorkFile(Context context, String path) {
        start(context, fileIntent(context, new File(path), WEWORK, null), "企业微信");
    }

    /**
     * 让用户选一个应用接收文件
     */
    public static void shareFile(Context context, File file) {
        start(context, Intent.createChooser(fileIntent(context, file, null, null), "分享到"), "可分享的应用");
    }

    static Uri uriOf(Context context, File file) {
        // The authority is the package name plus .miniweb.fileprovider and must match the provider
        // declared for this app. getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".miniweb.fileprovider", file);
    }

    /**
     * 指向某应用（或其某个界面）的 intent；pkg 为空时不限应用
     */
    static Intent target(Intent intent, String pkg, String cls) {
        // An explicit class takes priority over the package. With cls the intent names one
        // activity, with only pkg any matching activity in that app may take it, and with neither
        // any app may.
        if (cls != null) {
            intent.setComponent(new ComponentName(pkg, cls));
        } else if (pkg != null) {
            intent.setPackage(pkg);
        }
        return intent;
    }

    static void start(Context context, Intent intent, String appName) {
        try {
            // Only ActivityNotFoundException is caught. The toast is 未安装 followed by appName.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastWarn(context, "未安装" + appName);
        }
    }

    private static Intent textIntent(String text, String pkg, String cls) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return target(intent, pkg, cls);
    }

    private static Intent fileIntent(Context context, File file, String pkg, String cls) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(context, file));
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return target(intent, pkg, cls);
    }
}
