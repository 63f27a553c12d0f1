/*
 * Exercises the bridge object a page calls, one test per area: toasts and dialogs, the auth
 * string, phone calls, SMS, notifications, chat apps, and cache and status-bar control. Each test
 * first calls open from BrowserTestBase, which fills activity, webView and bridge, then calls
 * bridge methods and checks what Robolectric's shadows recorded: started intents, broadcasts,
 * shown dialogs and toasts, notifications and the last sent SMS. Timed behaviour is checked by
 * advancing the main looper with idleFor rather than by real waiting. fromPage runs a call off the
 * test thread as a page would, and routeTarget makes an ARouter path resolvable so batchCall can
 * be checked whether or not its screen is registered.
 */
package com.kc.miniweb;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kc.common.R;
import com.kc.miniweb.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fields inherited from BrowserTestBase are null until open runs, so every test calls open
 * before touching bridge, webView or activity.
 */
public class BridgeTest extends BrowserTestBase {

    /** Stands for a screen of another package that is not joined in this branch. */
    public static class RouteProbe extends android.app.Activity {
    }

    @Test
    public void toastsAndDialogs() {
        open("/");
        // The second argument picks the toast's background drawable: "1" gives red_and_shadow, "2"
        // toast_yellow and "0" green_and_shadow, as the three checks compare.
        bridge.showToast("保存失败", "1");
        assertToast("保存失败", R.drawable.red_and_shadow);
        bridge.showToast("请先选择客户", "2");
        assertToast("请先选择客户", R.drawable.toast_yellow);
        bridge.showToast("保存成功", "0");
        assertToast("保存成功", R.drawable.green_and_shadow);

        // 3000 is taken as milliseconds: advancing the main looper three seconds runs the delayed
        // dismissal and the dialog is gone.
        bridge.showLoadingDialog(3000);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(loading.isShowing());
        // With 0 there is no timeout: ten seconds of idling leave it showing. The check reuses the
        // earlier loading reference, so showLoadingDialog shows the same dialog object again, and
        // only dismissLoadingDialog closes it.
        bridge.showLoadingDialog(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(loading.isShowing());
        bridge.dismissLoadingDialog();
        assertFalse(loading.isShowing());

        // The text lands in the dialog's standard message view, which is why it is read through
        // android.R.id.message.
        bridge.popDialog("客户已存在");
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("客户已存在", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void getAuthHandsTicketKeyPlatformAndVersion() {
        open("/");
        // getAuth returns one comma-joined string in the order ticket, key, platform, version.
        assertEquals("ticket-1,YOUR_APP_KEY,android,1.0", bridge.getAuth());
    }

    @Test
    public void calls() throws Exception {
        open("/web/customer_show?id=1");
        // callFromSys only opens the dialer with the number (ACTION_DIAL), while callFromLocal
        // below starts ACTION_CALL, which places the call directly; both build a tel: URI from the
        // number unchanged.
        bridge.callFromSys("10086");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        bridge.callFromLocal("10010");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());

        // routeTarget must run before batchCall so the path resolves when the bridge navigates;
        // its result is the class the started intent must name.
        String target = routeTarget("/callagent/activity/main", "callagent");
        // The JSON is only checked to pass through unchanged in the "json" extra, alongside type
        // 1.
        String json = "{'unit':'云桌面','numbers':['13800000001','13800000002']}";
        bridge.batchCall(json);
        Intent agent = nextStarted();
        assertEquals(target, agent.getComponent().getClassName());
        assertEquals(json, agent.getStringExtra("json"));
        assertEquals(1, agent.getIntExtra("type", 0));
    }

    @Test
    public void smsDirectOrThroughTheSystem() {
        open("/");
        // Grants SEND_SMS and marks the shadow telephony and package manager as SMS-capable so the
        // direct sending path can be reached.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setIsSmsCapable(true);
        shadowOf(tm).setDeviceSmsCapable(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        sms.clearLastSentTextMessageParams(); // kept from earlier tests

        // Checked in turn: empty text, empty number, then no SIM; each ends in its own toast, and
        // after all three nothing has been sent.
        bridge.sendMsg("10086", "");
        assertEquals("短信内容不能为空", lastToast());
        bridge.sendMsg("", "你好");
        assertEquals("电话号码不能为空", lastToast());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        bridge.sendMsg("10086", "你好");
        assertEquals("无sim卡", lastToast());
        assertEquals(null, sms.getLastSentTextMessageParams());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // Two numbers in one comma-separated string; the confirmation dialog shows them as given
        // and nothing is sent before the positive button is pressed.
        bridge.sendMsg("10086,10010", "你好");
        // the page's numbers and text go out only once the user agrees
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("10086,10010"));
        assertEquals(null, sms.getLastSentTextMessageParams());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The last recorded send goes to 10010, the second number, so the numbers are sent to one
        // by one in the order given.
        assertEquals("10010", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("你好", sms.getLastSentTextMessageParams().getText());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Three dialogs have been shown in this test by now; the last, at index 2, is the sending
        // dialog the broadcast below must close.
        assertEquals(3, dialogs.size());
        // the system reports the message sent: the screen closes the sending dialog
        app.sendBroadcast(new Intent("SENT_SMS_ACTION"));
        idle();
        assertFalse(dialogs.get(2).isShowing());

        // sendMsgFromSys needs no permission and shows no dialog: it hands number and text to the
        // system via ACTION_SENDTO with an smsto: URI and the sms_body extra.
        bridge.sendMsgFromSys("10086", "明天见");
        Intent system = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, system.getAction());
        assertEquals("smsto:10086", system.getDataString());
        assertEquals("明天见", system.getStringExtra("sms_body"));
    }

    @Test
    public void notificationOpensTheBrowserAndCountsUnread() throws Exception {
        open("/");
        // The notification is posted with a delay: the manager is empty right after the call and
        // holds it only after five seconds of idling.
        bridge.notifyMsg("您有一条新的审批", "");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The notification is looked up by id 5.
        Notification n = shadowOf(nm).getNotification(5);
        assertNotNull(nm.getNotificationChannel(n.getChannelId())); // shown from Android 8 on
        assertEquals("浏览器", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一条新的审批", n.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent starts MainActivity, the browser's home screen.
        n.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // lastBroadcast fails unless a broadcast with this action was sent during the test; it
        // carries package name "com.kc.note" and type 1.
        Intent unread = lastBroadcast("com.desk.unread.receiver");
        assertEquals("com.kc.note", unread.getStringExtra("packageName"));
        assertEquals(1, unread.getIntExtra("type", 0));
    }

    @Test
    public void weChatAndQqChats() {
        open("/web/customer_show?id=1");
        // addWeChat copies the id to the clipboard, toasts how to paste it into the friend search
        // box, and starts the chat app's launcher activity by class name.
        bridge.addWeChat("zhang_wx");
        assertEquals("zhang_wx", clip());
        assertEquals("复制成功，请到微信好友搜索框粘贴添加！", lastToast());
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted().getComponent().getClassName());

        // chatWx first broadcasts the number under "com.clouddesk.access", then starts the chat
        // app by package.
        bridge.chatWx("13800000001");
        assertEquals("13800000001", lastBroadcast("com.clouddesk.access").getStringExtra("number"));
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());

        // The id goes into the uin parameter of an ACTION_VIEW URI with fixed chat_type and
        // version values.
        bridge.chatQq("12345");
        Intent qq = nextStarted();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1", qq.getDataString());
    }

    @Test
    public void cacheAndStatusBar() throws Exception {
        open("/");
        fromPage(() -> bridge.clearCache());
        assertFalse(shadowOf(webView).wasClearCacheCalled()); // the web view is touched on the UI thread only
        // The clear was posted to the main thread; only idling runs it, and it clears disk files
        // too.
        idle();
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());

        // root is the activity's content view; its fitsSystemWindows flag tells whether content
        // sits below the status bar or under it.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View decor = activity.getWindow().getDecorView();
        // The colour string is parsed as Color.parseColor reads it, and content stays fitted below
        // the bar.
        fromPage(() -> bridge.setStatusBar("#1e88e5"));
        idle();
        assertEquals(Color.parseColor("#1e88e5"), activity.getWindow().getStatusBarColor());
        assertTrue(root.getFitsSystemWindows());

        fromPage(() -> bridge.setFilt());
        idle();
        // 0x00ffffff is white with zero alpha, so the bar is transparent while the full-screen
        // layout flag puts content under it and fitting is turned off.
        assertEquals(0x00ffffff, activity.getWindow().getStatusBarColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertFalse(root.getFitsSystemWindows());

        fromPage(() -> bridge.setNoFilt());
        idle();
        // setNoFilt restores a white bar, sets the light-status-bar flag so the bar's icons are
        // drawn dark, and fits content again.
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue(root.getFitsSystemWindows());

        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The expected value is the platform's status_bar_height dimension in pixels, returned as
        // a decimal string.
        assertEquals(String.valueOf(app.getResources().getDimensionPixelSize(id)), bridge.getStatusBarHeight());
    }

    /** Calls the bridge as a page does: on the web view's bridge thread, not the UI thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // A one-element array holds the exception because the lambda can only capture effectively
        // final locals.
        final RuntimeException[] thrown = new RuntimeException[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        bridgeThread.start();
        // join makes the call return fully before the test goes on; anything the bridge posted to
        // the main looper is still pending until the test idles.
        bridgeThread.join();
        if (thrown[0] != null) {
            // Rethrown on the test thread so a failing bridge call fails the test instead of being
            // lost on the other thread.
            throw thrown[0];
        }
    }

    private void assertToast(String text, int background) {
        TextView view = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview);
        assertEquals(text, view.getText().toString());
        // getDrawable returns a new object each time, so backgrounds are compared by
        // ConstantState, which drawables loaded from the same resource share.
        assertEquals(app.getDrawable(background).getConstantState(), view.getBackground().getConstantState());
    }

    /** The class the route leads to; a probe stands in when the route's package is not joined. */
    private String routeTarget(final String path, String group) throws Exception {
        // completion throws NoRouteFoundException when no registered group knows the path, which
        // sends control to the catch below.
        try {
            Postcard card = ARouter.getInstance().build(path);
            LogisticsCenter.completion(card);
            return card.getDestination().getName();
        } catch (NoRouteFoundException e) {
            // Registers a group under the given name whose loadInto maps the path to RouteProbe as
            // an activity route, so the later navigation by the bridge finds it and the test can
            // expect RouteProbe's class name.
            LogisticsCenter.addRouteGroupDynamic(group, new IRouteGroup() {
                @Override
                public void loadInto(Map<String, RouteMeta> atlas) {
                    atlas.put(path, RouteMeta.build(RouteType.ACTIVITY, RouteProbe.class, path, "callagent", null, -1, Integer.MIN_VALUE));
                }
            });
            return RouteProbe.class.getName();
        }
    }
}
