/*
 * Shows a web page in a WebView with JavaScript and DOM storage turned on, and exposes a
 * CommonWebInterface bridge to the page under the name kcweb. The bridge calls back into this
 * activity through OnOperUiListener to go back, forward or reload, to show or hide the title bar
 * and to set or hide the menu label. Tapping the menu runs the page function the bridge keeps in
 * commonJsFun. Subclasses override only getUrl to choose the start page. A receiver for
 * SENT_SMS_ACTION is registered in onCreate and removed in onDestroy, and it tells the bridge that
 * a message went out.
 */
package com.kc.miniweb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.kc.call01.base.CommonWebViewClient;
import com.kc.common.base.BaseActivity;
import com.kc.miniweb.R;
import com.kc.miniweb.utils.CommonWebInterface;
import com.tencent.smtt.sdk.WebView;

/**
 * 内置浏览器：打开 "web_url"，页面通过 window.kcweb（JS_NAME）调用 CommonWebInterface。
 */
public class BroswerActivity extends BaseActivity implements CommonWebInterface.OnOperUiListener {
    /** 页面里桥对象的名字 */
    public static final String JS_NAME = "kcweb";

    protected WebView mWebView;
    protected CommonWebInterface mWebInterface;
    private View mTitleBar;
    private TextView mTitle;
    private TextView mMenu;

    // 短信发出后关闭发送时的加载框
    private final BroadcastReceiver mSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mWebInterface is assigned in onCreate before this receiver is registered, so it is
            // set whenever a broadcast arrives.
            mWebInterface.onSendMsgSuccess();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mw_activity_broswer);
        mTitleBar = findViewById(R.id.mw_title_bar);
        mTitle = (TextView) findViewById(R.id.mw_title);
        mMenu = (TextView) findViewById(R.id.mw_menu);
        mWebView = (WebView) findViewById(R.id.mw_webview);
        View emptyView = findViewById(R.id.mw_empty);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The empty view goes to CommonWebViewClient. Tapping it reloads the page through the
        // listener set further down.
        mWebView.setWebViewClient(new CommonWebViewClient(emptyView));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                // Each title the page reports replaces the title bar text.
                mTitle.setText(title);
            }
        });
        mWebInterface = new CommonWebInterface(this, mWebView, this);
        // The bridge is added before loadUrl at the end of onCreate, so the first page loaded
        // already has it.
        mWebView.addJavascriptInterface(mWebInterface, JS_NAME);

        findViewById(R.id.mw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewBack();
            }
        });
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu does nothing until the page stores a function name. That name is called
                // with no arguments; for example, a value of onMenu runs onMenu().
                if (!TextUtils.isEmpty(mWebInterface.commonJsFun)) {
                    mWebView.evaluateJavascript(mWebInterface.commonJsFun + "()", null);
                }
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewRefresh();
            }
        });
        // This registration must stay paired with the unregisterReceiver call in onDestroy, or the
        // receiver outlives the activity.
        registerReceiver(mSentReceiver, new IntentFilter("SENT_SMS_ACTION"));
        mWebView.loadUrl(getUrl());
    }

    /**
     * 要打开的页面
     */
    protected String getUrl() {
        return getIntent().getStringExtra("web_url");
    }

    @Override
    public void onBackPressed() {
        // System back walks the page history first and leaves the screen only when there is none.
        // webViewBack follows the same rule but calls finish() directly.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no SMS callback reaches the bridge after the web view
        // is destroyed.
        unregisterReceiver(mSentReceiver);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void webViewBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void webViewFront() {
        mWebView.goForward();
    }

    @Override
    public void webViewRefresh() {
        mWebView.reload();
    }

    @Override
    public void showOrHideActionBar(boolean isShow) {
        // GONE rather than INVISIBLE, so the page takes over the freed space.
        mTitleBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShowMenu(String text) {
        mMenu.setText(text);
        mMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideMenu() {
        mMenu.setVisibility(View.GONE);
    }
}
