package com.kc.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeviceUtil {

    public static void hideSoftKeyborad(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    //获取设备序列号
    public static String getNumber(Context context) {
        return WebConfig.getSerialNumber(context);
    }

    //判断某个包是否安装
    public static boolean isApplicationAvilible(Context context, String appPackageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); ++i) {
                if (appPackageName.equals(packages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String codeDevSerialNumber(String sn) {
        //反转字符串
        char[] chars = sn.toCharArray();
        String sRevers = "";
        for (int i = chars.length - 1; i >= 0; --i)
            sRevers += chars[i];
        //找到首个数字，按其奇偶插入不同数量的随机字母
        chars = sRevers.toCharArray();
        int index = -1;
        int num = 0;
        for (int i = 0; i < chars.length; ++i) {
            byte b = (byte) chars[i];
            if (b >= 48 && b <= 57) {
                index = i;
                num = b - 48;
                break;
            }
        }
        //存在
        String ciphertext = "";
        if (index != -1) {
            if (num % 2 == 0) {
                String s = sRevers.substring(0, index + 1) + getRandomString(2) + sRevers.substring(index + 1);
                ciphertext = s.substring(0, s.length() - 1) + getRandomString(1) + s.substring(s.length() - 1);
            } else {
                String s = sRevers.substring(0, index + 1) + getRandomString(1) + sRevers.substring(index + 1);
                ciphertext = s.substring(0, s.length() - 1) + getRandomString(2) + s.substring(s.length() - 1);
            }
            ciphertext = "1" + ciphertext;
        } else {
            Random rand = new Random();
            int num1 = rand.nextInt(100);
            num1 = num1 % 3 + 1;
            String s1 = sRevers.substring(0, 2);
            s1 = s1 + num1 + sRevers.substring(2);
            String s = s1.substring(0, s1.length() - 1) + getRandomString(num1) + s1.substring(s1.length() - 1);
            ciphertext = "0" + s;
        }
        return ciphertext;
    }

    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(90);
            number = number % 26 + 65;
            char num = (char) number;
            int number1 = random.nextInt(122);
            number1 = number1 % 26 + 97;
            char x = (char) number1;
            if (random.nextInt(100) < 50) {
                base += num;
            } else {
                base += x;
            }
        }
        return base;
    }


    /**
     * 判断service是否运行
     *
     * @param serviceName
     * @return
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(1000);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }


    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    public static int px2dp(Context context, float pxVal) {
        return (int) (pxVal / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float pxVal) {
        return (int) (pxVal / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Value of dp to value of px.
     *
     * @param dipValue The value of dp
     * @return value of px
     */
    public static float dpToPx(float dipValue, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());

    }

    public static int dp2px(int dpVal, Context context) {
        return dp2px(context, dpVal);
    }

    /**
     * 已插入的卡槽（0 卡1，1 卡2）
     */
    public static List<Integer> getSimd(Context context) {
        List<Integer> slots = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<SubscriptionInfo> infos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    slots.add(info.getSimSlotIndex());
                }
            }
        }
        return slots;
    }

    /**
     * 应用版本名
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设置最近任务里的名称和图标
     */
    public static void setTaskIcon(Activity activity, String label, int iconRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconRes);
            activity.setTaskDescription(new ActivityManager.TaskDescription(label, icon));
        }
    }
}
