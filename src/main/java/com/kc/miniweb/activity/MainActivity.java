/*
 * Opens the WebConfig web host instead of the web_url intent extra.
 */
package com.kc.miniweb.activity;

import com.kc.common.util.WebConfig;

/**
 * 浏览器首页：打开服务器（web host）的首页
 */
public class MainActivity extends BroswerActivity {

    @Override
    protected String getUrl() {
        return WebConfig.getWebHost(this);
    }
}
