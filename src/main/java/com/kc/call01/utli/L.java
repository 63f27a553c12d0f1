/*
 * Logcat wrapper that drops every message until isDebug is set to true, since it starts false; d
 * and v write at info level, and the one-argument calls use the fixed tag.
 */
package com.kc.call01.utli;

import android.util.Log;

/**
 * 日志纪录工具类
 */
public class L {

	private static String tag = "xzz";

	public static boolean isDebug ;
	
	private L() {
		/* Protect from instantiations */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void i(String message) {
		if (isDebug) {
			Log.i(tag, message);
		}
	}
	
	public static void i(String tag,String message) {
		if (isDebug) {
			Log.i(tag, message);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void e(String message) {
		if (isDebug) {
			Log.e(tag, message);
		}
	}
	
	public static void v(String tag ,String message) {
        if (isDebug) {
            Log.i(tag, message);
        }
    }
 
}
