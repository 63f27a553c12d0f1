/*
 * Small text helpers: null-safe TextView filling, phone-number masking, and placeholder
 * substitution in URL templates.
 */
package com.kc.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class StringUtils {
    public static void setTextViewValue(String cs, TextView textView) {
        if (TextUtils.isEmpty(cs)) {
            textView.setText("");
        } else {
            textView.setText(cs);
        }
    }
    public static String formatPhoneNumber(boolean hidePhone, String oriPhoneNumber) {
        // The unmasked input is the default result, used when hidePhone is false or the number is
        // too short.
        String phoneStr = new String(oriPhoneNumber);
        if (hidePhone) {
            if (oriPhoneNumber.startsWith("+86")) {
                // The +86 prefix is dropped only when masking, so a masked number never shows it.
                oriPhoneNumber = oriPhoneNumber.substring(3, oriPhoneNumber.length());
            }

            if (oriPhoneNumber.startsWith("1") && oriPhoneNumber.length() > 10) {
                // Mobile-style numbers keep the first three and last digits: "13812345678" becomes
                // "138****5678".
                phoneStr = oriPhoneNumber.substring(0, 3) + "****" + oriPhoneNumber.substring(7, oriPhoneNumber.length());
            } else if (oriPhoneNumber.length() > 7) {
                // Other numbers longer than seven characters keep four leading characters:
                // "010123456789" becomes "0101***56789".
                phoneStr = oriPhoneNumber.substring(0, 4) + "***" + oriPhoneNumber.substring(7, oriPhoneNumber.length());
            }
        }

        return phoneStr;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 替换链接中的 {{webhost}} {{number}} {{type}} {{id}} {{hide}}
     */
    public static String replaceUrlKey(Context context, String number, String type, String id, String hide, String url) {
        // Every occurrence of each placeholder is replaced; the web host comes from WebConfig for
        // this context.
        return url.replace("{{webhost}}", WebConfig.getWebHost(context))
                .replace("{{number}}", number)
                .replace("{{type}}", type)
                .replace("{{id}}", id)
                .replace("{{hide}}", hide);
    }
}
