/*
 * Static helpers used by the browser bridge. They launch an app by package, copy text to the
 * clipboard, check for a SIM card, and save a bitmap to external storage and report it to the
 * media scanner. They also switch whether the content root fits system windows, and check free
 * space before a download is shared. Where a failure is caught, it ends in a toast or a log line
 * instead of an exception.
 */
package com.kc.miniweb.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.kc.common.util.LogUtils;
import com.kc.common.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 浏览器桥用到的小工具：打开应用、复制、SIM 卡、相册、状态栏下的根布局和存储空间。
 */
public class Utils {
    /** 分享下载文件前要求的最小可用空间 */
    private static final long MIN_USABLE_BYTES = 20L * 1024 * 1024;

    /**
     * 按包名打开应用
     */
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The result is null when the package is missing or has no launcher activity. Both cases
        // show the same toast.
        if (intent == null) {
            ToastUtil.showToastWarn(context, "应用未安装");
            return;
        }
        // NEW_TASK is needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 复制到剪贴板并提示
     */
    public static void copyText(String text, Context context) {
        copyTextNoTips(text, context);
        ToastUtil.showToastGREEN(context, "复制成功");
    }

    /**
     * 复制到剪贴板，不提示
     */
    public static void copyTextNoTips(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getSimState();
        // Any state other than absent or unknown counts as present, so a SIM that is locked or not
        // yet ready still returns true.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * 通知媒体库扫描图片文件，使其出现在相册里
     */
    public static void saveToLocalPicture(File file, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 把图片存到 /sdcard/broswer/img 并放进相册（可在后台线程调用）
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Images go to broswer/img on external storage, named by the current millis and the
        // bitmap's hash code, as in <millis>_<hash>.jpg.
        File dir = new File(Environment.getExternalStorageDirectory() + "/broswer/img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + bitmap.hashCode() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e("保存图片出错" + e.getMessage());
            // The scan is skipped on a write failure, because no complete file exists to add.
            return;
        }
        saveToLocalPicture(file, context);
    }

    /**
     * 页面根布局是否给状态栏让出位置
     */
    public static void setRootView(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the layout given to setContentView. Without
        // one, nothing changes.
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
            // Asks for insets to be applied again, so the new fitsSystemWindows value takes effect
            // now.
            ViewCompat.requestApplyInsets(root);
        }
    }

    /**
     * 可用存储空间不足时提示 msg 并返回 false
     */
    public static boolean checkUseableSize(Context context, String msg) {
        // Falls back to the internal cache directory when there is no external cache directory.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The limit is 20 × 1024 × 1024 = 20,971,520 bytes. Anything below it shows msg and
        // returns false.
        if (dir.getUsableSpace() < MIN_USABLE_BYTES) {
            ToastUtil.showToastWarn(context, msg);
            return false;
        }
        return true;
    }
}
