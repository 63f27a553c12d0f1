/*
 * Empty Application subclass; it adds nothing to the platform's default application lifecycle.
 */
package com.kc.call01.base;

import android.app.Application;

public class  BaseApplication  extends Application  {
}
