/*
 * Until CdApplication assigns it, readers of this field get null.
 */
package com.kc.chatrecord;

import android.content.Context;

/**
 * Holds the application context for the visit recorder; CdApplication sets it at start.
 */
public class BaseApplication {
    public static Context context;
}
