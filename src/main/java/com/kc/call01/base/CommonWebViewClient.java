/*
 * Shows or hides a given empty view depending on whether the current WebView page load reported an
 * error. onPageStarted clears an error flag, onReceivedError sets it and shows the view at once,
 * and onPageFinished then shows the view if the flag is set or hides it otherwise. The flag
 * therefore lasts for one load cycle, and the calls must arrive in that started, error, finished
 * order for the view to end up right.
 */
package com.kc.call01.base;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CommonWebViewClient extends WebViewClient {

    private boolean isReciveError = false;
    private View mEmptyView ;

    public CommonWebViewClient(View emptyView){
        mEmptyView = emptyView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("hujing","error");
         isReciveError = true;
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.e("hujing","finish"+url);
        super.onPageFinished(view, url);

        if (isReciveError){
            mEmptyView.setVisibility(View.VISIBLE);

        }else {

            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e("hujing","onstart"+url);

        // Clearing the flag here keeps an error from an earlier load from leaving the view visible
        // after a later load succeeds.
        isReciveError = false;
    }
}
