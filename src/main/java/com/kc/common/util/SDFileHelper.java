/*
 * Only keeps the Context passed to its constructor.
 */
package com.kc.common.util;

import android.content.Context;

/**
 * Helper for files on the storage of the given context.
 */
public class SDFileHelper {
    private Context context;

    public SDFileHelper(Context context) {
        this.context = context;
    }
}
