/*
 * Checks the browser screen as a whole: entry points land on the right activity with the right
 * URL, the page's bridge calls drive the web view's history, title bar and menu, and closing
 * finishes the activity. Each test opens through BrowserTestBase.open and then reads results from
 * shadows of the web view and from the application's queue of started intents. nextStarted takes
 * the latest start first, so each navigation's intent is taken before the next one is made.
 * Activities reached through an intent are built with Robolectric and checked by the URL their web
 * view last loaded.
 */
package com.kc.miniweb;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kc.miniweb.activity.BroswerActivity;
import com.kc.miniweb.activity.MainActivity;
import com.kc.miniweb.activity.X5WebTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserScreenTest extends BrowserTestBase {

    @Test
    public void entriesOpenTheBrowserOnThePage() {
        open("/web/customer_show?id=1&hide=0");
        // The path and its query are appended to the server URL unchanged.
        assertEquals(server.url() + "/web/customer_show?id=1&hide=0", shadowOf(webView).getLastLoadedUrl());
        // JavaScript must be on for the page to reach the bridge at all.
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // newWebWindow does not load into this view: it starts a second BroswerActivity tagged
        // with "from" set to this package, and building that activity from the intent shows it
        // loads the passed URL.
        bridge.newWebWindow(server.url() + "/web/customer_add");
        Intent window = nextStarted();
        assertEquals(BroswerActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("com.kc.miniweb", window.getStringExtra("from"));
        BroswerActivity second = Robolectric.buildActivity(BroswerActivity.class, window).setup().get();
        assertEquals(server.url() + "/web/customer_add",
                loadedUrl(second));

        // the desk's entry: the browser's home is the web host's home page
        ARouter.getInstance().build("/broswer/activity/main").navigation(activity);
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The home screen loads server.url() itself, with no path or trailing slash.
        assertEquals(server.url(), loadedUrl(main));

        // This route takes its URL from the "web_url" extra; only the target class is checked.
        ARouter.getInstance().build("/broswer/activity/test").withString("web_url", server.url() + "/").navigation(activity);
        assertEquals(X5WebTestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pageControlsTheScreen() {
        open("/");
        bridge.webRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // back walks the page history, forward returns
        shadowOf(webView).pushEntryToHistory(server.url() + "/");
        // Two history entries give the view somewhere to go back to, so webBack and webForward
        // each reach the web view once.
        shadowOf(webView).pushEntryToHistory(server.url() + "/web/customer_add");
        bridge.webBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        bridge.webForward();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        View titleBar = activity.findViewById(com.kc.miniweb.R.id.mw_title_bar);
        // false sets GONE rather than INVISIBLE, so the title bar also gives up its space.
        bridge.actionBarHideOrShow(false);
        assertEquals(View.GONE, titleBar.getVisibility());
        bridge.actionBarHideOrShow(true);
        assertEquals(View.VISIBLE, titleBar.getVisibility());

        TextView menu = (TextView) activity.findViewById(com.kc.miniweb.R.id.mw_menu);
        // The second argument names a page function: a tap on the menu evaluates that name with
        // "()" appended.
        bridge.showmenu("保存", "saveForm");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("保存", menu.getText().toString());
        menu.performClick();
        assertEquals("saveForm()", shadowOf(webView).getLastEvaluatedJavascript());
        bridge.hidemenu();
        assertEquals(View.GONE, menu.getVisibility());

        // with no page to go back to, back leaves
        webView.goBack();
        // The history index went 1, 0, 1 through webBack and webForward, and goBack brings it to
        // 0, so the back button has no page left and finishes the activity.
        activity.findViewById(com.kc.miniweb.R.id.mw_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeBroswerFinishes() {
        open("/");
        // closeBroswer finishes the activity directly, whatever the page history.
        bridge.closeBroswer();
        assertTrue(activity.isFinishing());
    }
}
