/*
 * Tests the desk's MainActivity against the ServerTest server. It must be the launcher activity,
 * start CallListenerService, and show and open its module entries. The user picks up to four
 * frequently used apps in OffenSettingActivity, each tick is saved on the server, and the desk
 * shows the choice when the screen returns. openDesk settles the requests made at start before any
 * assertion, and serverApp asks the server directly to check what was stored.
 */
package com.kc.clouddesk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kc.clouddesk.R;
import com.kc.clouddesk.Requests;
import com.kc.clouddesk.service.CallListenerService;
import com.kc.testing.ServerTest;
import com.lzy.okgo.OkGo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeskTest extends ServerTest {


    /** Opens what the launcher opens for this app. */
    private MainActivity openDesk() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the launcher entry names another activity, before the activity is built from
        // that same intent.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity desk = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Lets the requests started on create finish and their callbacks fill the views before the
        // test reads them.
        Requests.settle();
        return desk;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews count, and the children of a TextView are never visited; texts come
        // back depth first in child order.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case,
        // and the first match is clicked; the assertion names the missing text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        found.get(0).performClick();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview)).getText().toString();
    }

    private JSONObject serverApp(String apkName) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "/api/desk/app_list").build();
        // A synchronous call on the test thread with the app's own client, bypassing the app's
        // screens; it returns null when no entry has that apkname.
        JSONArray apps = new JSONObject(OkGo.getInstance().getOkHttpClient().newCall(request).execute().body().string()).getJSONArray("data");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("apkname").equals(apkName)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void deskIsTheLauncherStartsTheCallServiceAndOpensItsEntries() throws Exception {
        MainActivity desk = openDesk();
        assertEquals(CallListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<String> texts = texts(desk.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("通讯录", "面访记录", "电访助手", "短信", "浏览器", "SIM卡设置", "常用应用设置")));

        click(desk.getWindow().getDecorView(), "SIM卡设置");
        assertEquals(SimCardSettingActivity.class.getName(), shadowOf(desk).getNextStartedActivity().getComponent().getClassName());

        // each module opens the screen of its route, or, while its package is not in the app, says so
        String[][] modules = {{"通讯录", "com.kc.contact.activity.MainActivity"}, {"面访记录", "com.kc.chatrecord.activity.MainActivity"},
                {"电访助手", "com.kc.call01.activity.NewMainActivity"}, {"短信", "com.kc.sms.activity.SmsActivity"},
                {"浏览器", "com.kc.miniweb.activity.MainActivity"}};
        for (String[] module : modules) {
            click(desk.getWindow().getDecorView(), module[0]);
            Intent opened = shadowOf(desk).getNextStartedActivity();
            // A null intent means the click started nothing, and then the toast must name the
            // entry, for example 短信未安装; each entry may take either branch.
            if (opened == null) {
                assertEquals(module[0] + "未安装", toast());
            } else {
                assertEquals(module[1], opened.getComponent().getClassName());
            }
        }
    }

    @Test
    public void frequentlyUsedAppsAreTickedUpToFourSavedAndShownOnTheDesk() throws Exception {
        MainActivity desk = openDesk();
        // The desk starts with these three apps, in this order.
        assertEquals(Arrays.asList("微信", "企业微信", "客户管理"), texts(desk.findViewById(R.id.ly_offen)));

        click(desk.getWindow().getDecorView(), "常用应用设置");
        // Settings opens for a result, and the same intent is used later to hand that result back
        // to the desk.
        Intent settings = shadowOf(desk).getNextStartedActivityForResult().intent;
        OffenSettingActivity screen = Robolectric.buildActivity(OffenSettingActivity.class, settings).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.tx_title);
        // The title counts ticked apps against the limit of 4.
        assertEquals("常用应用（3/4）", title.getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(7, list.getAdapter().getCount());

        // QQ (row 2) becomes the 4th; the saving dialog shows until the server has answered
        list.getChildAt(1).findViewById(R.id.offten).performClick();
        assertEquals("常用应用（4/4）", title.getText().toString());
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        // Settling lets the save request finish and runs its callback, which closes the dialog.
        Requests.settle();
        assertFalse(saving.isShowing());
        assertEquals(1, serverApp("com.tencent.mobileqq").getInt("offen"));

        // 钉钉 (row 4) would be the 5th
        list.getChildAt(3).findViewById(R.id.offten).performClick();
        Requests.settle();
        assertEquals("最多选择4个常用应用", toast());
        // Comparing ConstantState checks that the toast uses the red_and_shadow resource without
        // needing the same drawable instance.
        assertEquals(app.getDrawable(R.drawable.red_and_shadow).getConstantState(),
                ShadowToast.getLatestToast().getView().findViewById(R.id.textview).getBackground().getConstantState());
        assertEquals("常用应用（4/4）", title.getText().toString());
        // The refused tick must not reach the server, so 钉钉 keeps offen 0.
        assertEquals(0, serverApp("com.alibaba.android.rimet").getInt("offen"));

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The shadow does not deliver the result to the desk by itself, so it is passed in by hand
        // with the original request intent.
        shadowOf(desk).receiveResult(settings, Activity.RESULT_OK, null);
        Requests.settle();
        // QQ appears second, not last.
        assertEquals(Arrays.asList("微信", "QQ", "企业微信", "客户管理"), texts(desk.findViewById(R.id.ly_offen)));
    }
}
