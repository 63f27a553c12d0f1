package com.kc.miniweb.activity;

/**
 * 浏览器在自己路由（/broswer/activity/test）下的入口
 */
public class X5WebTestActivity extends BroswerActivity {
}
