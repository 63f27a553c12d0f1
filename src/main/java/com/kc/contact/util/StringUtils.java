package com.kc.contact.util;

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
    public static String formatPhoneNumber(boolean isDisplayPhone, String oriPhoneNumber) {
        String phoneStr = new String(oriPhoneNumber);
        if (isDisplayPhone) {
            if (oriPhoneNumber.startsWith("+86")) {
                oriPhoneNumber = oriPhoneNumber.substring(3, oriPhoneNumber.length());
            }

            if (oriPhoneNumber.startsWith("1") && oriPhoneNumber.length() > 10) {
                phoneStr = oriPhoneNumber.substring(0, 3) + "****" + oriPhoneNumber.substring(7, oriPhoneNumber.length());
            } else if (oriPhoneNumber.length() > 7) {
                phoneStr = oriPhoneNumber.substring(0, 4) + "***" + oriPhoneNumber.substring(7, oriPhoneNumber.length());
            }
        }

        return phoneStr;
    }
}
