package com.kc.clouddesk.utils;

public class NumberUtils {

    /**
     * 通话时长：秒数转成 mm:ss，一小时以上 HH:mm:ss
     */
    public static String convert(int seconds) {
        if (seconds >= 3600) {
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
