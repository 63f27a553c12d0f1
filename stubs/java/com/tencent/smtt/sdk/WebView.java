// Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk.WebView): a plain subclass of the
// platform android.webkit.WebView, so settings, clients and JavaScript interfaces are the platform ones.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The X5 SDK's WebView extends FrameLayout, not android.webkit.WebView.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
