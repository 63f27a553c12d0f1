/*
 * Covers the visit screen around choosing a customer and the menu actions. A customer is picked
 * from the A-to-Z list, launched for result with request code 19, or added by number on the add
 * screen, code 20. Those screens are built directly from the recorded request, and returnResult
 * then hands their finish result back to the visit screen, which fills its card asynchronously.
 * Other tests check the number picker dialog, the intents and broadcasts each menu entry sends,
 * and the refusal to start a visit without the microphone permission or a customer.
 */
package com.kc.chatrecord;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.kc.call01.activity.PhoneMakeActivity;
import com.kc.miniweb.activity.BroswerActivity;
import com.kc.chatrecord.activity.AddCustomActivity;
import com.kc.chatrecord.activity.FilterResultActivity;
import com.kc.chatrecord.adapter.CustomerGroupAdapter;
import com.kc.chatrecord.entity.CustomerBean;
import com.kc.sms.activity.SmsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisitScreenTest extends VisitTestBase {

    /**
     * The card is filled after a result arrives, so its text is polled rather than read once.
     */
    private void waitText(final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(id));
            }
        });
    }

    /** The screen asked for by a menu entry, with its request code checked. */
    private Intent startedForResult(Class<?> screen, int requestCode) {
        // Fails unless the next activity started for result is the expected screen with the
        // expected request code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Hands a finished screen's result back to the visit screen. */
    private void returnResult(Intent request, Activity finished) {
        // A result is only delivered from a screen that has finished; the code and intent it set
        // are passed on unchanged.
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void theDeskEntryShowsTheEmptyViewOrTheLastVisitsCustomer() {
        // An empty customer string shows the empty view and hides the info card.
        open("");
        assertEquals(View.VISIBLE, main.findViewById(R.id.b_emptyView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ly_info).getVisibility());
        assertEquals("请添加或选择待面访的对象", text(R.id.b_tx_error));
        assertEquals("云桌面", text(R.id.tv_left));

        open(ZHANG_WEI);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_info).getVisibility());
        assertEquals("张伟", text(R.id.tx_name));
        assertEquals("17866453392", text(R.id.tx_number));
        // The count in brackets is how many numbers the customer has.
        assertEquals("(3)", text(R.id.tx_number_count));
        assertEquals("向下滑可开始面访自动记录", text(R.id.tv_tips));
    }

    @Test
    public void aCustomerPickedFromTheWholeAtoZListFillsTheCard() throws Exception {
        // 60 more customers named 艾… make two pages of 100; the second page's A names sort to the top
        for (int i = 0; i < 60; i++) {
            // Each customer is posted as a form to the test server's add endpoint, and every post
            // must return 200.
            HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/web/customer_add").openConnection();
            post.setDoOutput(true);
            OutputStream out = post.getOutputStream();
            out.write(("name=" + URLEncoder.encode("艾客户" + i, "UTF-8") + "&phone=1390000" + (1000 + i)).getBytes("UTF-8"));
            out.close();
            assertEquals(200, post.getResponseCode());
        }
        open("");
        assertEquals(Arrays.asList("选择云桌面", "添加云桌面", "云桌面详情"), menu(R.id.tv_left));
        pick("选择云桌面");
        Intent request = startedForResult(FilterResultActivity.class, 19);
        assertEquals("", request.getStringExtra("filter_str"));
        // Dialogs shown before the list opens are counted so that only the list's own loading
        // dialogs are checked below.
        int dialogs = ShadowDialog.getShownDialogs().size();
        final FilterResultActivity list = Robolectric.buildActivity(FilterResultActivity.class, request).setup().get();
        final EditText search = (EditText) list.findViewById(R.id.tx_search);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hint shows the loaded total, so it is polled until both pages have arrived.
                return search.getHint().toString().equals("搜索105位云桌面");
            }
        });
        // each page's loading dialog is gone
        List<Dialog> loading = ShadowDialog.getShownDialogs();
        // Two pages give exactly two loading dialogs, and each must be dismissed.
        assertEquals(2, loading.size() - dialogs);
        for (Dialog page : loading.subList(dialogs, loading.size())) {
            assertFalse(page.isShowing());
        }
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        CustomerGroupAdapter adapter = (CustomerGroupAdapter) recycler.getAdapter();
        assertEquals(106, adapter.getItemCount());
        // Finds the first item whose sort key is Z; the side bar tap below must scroll the list to
        // it.
        int firstZ = 0;
        while (!adapter.getItem(firstZ).getSortKey().equals("Z")) {
            firstZ++;
        }

        QuickSideBarView bar = (QuickSideBarView) list.findViewById(R.id.quickSideBarView);
        // The touch lands at the centre of the last of 27 equal slots within the bar's padded
        // height, as 26.5/27 of that height below the top padding.
        float y = bar.getPaddingTop() + 26.5f * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(firstZ, ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition());

        // Typing a name filters the adapter at once, down to 2 items.
        search.setText("李娜");
        assertEquals(2, adapter.getItemCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicking the first visible row finishes the list with that customer as its result.
        recycler.getChildAt(0).performClick();
        returnResult(request, list);
        waitText(R.id.tx_name, "李娜");
        assertEquals("18245909953", text(R.id.tx_number));
    }

    @Test
    public void aCustomerWithALabelButNoNumberIsListedPickedAndRemoved() throws Exception {
        // The list is built directly with an empty filter, without going through the visit screen.
        final FilterResultActivity list = Robolectric.buildActivity(FilterResultActivity.class, new Intent().putExtra("filter_str", "")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading is complete once the hint no longer reports zero customers.
                return !((EditText) list.findViewById(R.id.tx_search)).getHint().toString().startsWith("搜索0位");
            }
        });
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        CustomerGroupAdapter adapter = (CustomerGroupAdapter) recycler.getAdapter();
        int count = adapter.getItemCount();
        // no name, no contact yet, and a first number that is only its label
        CustomerBean labelOnly = new CustomerBean();
        labelOnly.setSortKey("#");
        // The first entry is only its label with no number, so the picked result's data is an
        // empty string rather than a failure.
        labelOnly.setPhone_meta_value("手机:,手机:13800000001");
        adapter.add(0, labelOnly);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", text(recycler.getChildAt(0), R.id.tx_name));
        recycler.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        assertEquals("", shadowOf(list).getResultIntent().getStringExtra("data"));

        // Removing the added item restores the count, so add and remove stay in step.
        adapter.remove(labelOnly);
        assertEquals(count, adapter.getItemCount());
    }

    @Test
    public void aNumberTypedOnTheAddScreenBecomesTheCustomer() throws Exception {
        open("");
        menu(R.id.tv_left);
        pick("添加云桌面");
        Intent request = startedForResult(AddCustomActivity.class, 20);
        Activity add = Robolectric.buildActivity(AddCustomActivity.class, request).setup().get();
        assertEquals("添加云桌面", text(add.getWindow().getDecorView(), R.id.tv_title));
        // Saving with an empty phone is refused with a toast, and the screen stays open.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入电话号码", toast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_phone)).setText(" 18245909953 ");
        add.findViewById(R.id.tv_save).performClick();
        returnResult(request, add);
        waitText(R.id.tx_name, "李娜");
        assertEquals("18245909953", text(R.id.tx_number));
    }

    @Test
    public void theNumberChosenInTheDialogIsTheOneCalled() throws Exception {
        open(ZHANG_WEI);
        main.findViewById(R.id.tx_number_count).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView numbers = (ListView) dialog.findViewById(R.id.listview);
        assertEquals(3, numbers.getAdapter().getCount());
        // Picking the third entry closes the dialog and makes that number the card's number, which
        // the call then uses.
        shadowOf(numbers).performItemClick(2);
        assertFalse(dialog.isShowing());
        assertEquals("17909824854", text(R.id.tx_number));

        menu(R.id.fl_info);
        pick("打电话");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call is placed directly with ACTION_CALL and a tel: URI of the chosen number.
        assertEquals("tel:17909824854", call.getDataString());
    }

    @Test
    public void theMenusShowServerEntriesAfterLocalOnesAndCarryTheCustomer() throws Exception {
        open(ZHANG_WEI);
        // Local entries come before server entries in each menu.
        assertEquals(Arrays.asList("开始面访", "结束面访", "通话记录"), menu(R.id.tv_refresh));
        assertEquals(Arrays.asList("添加预约", "微信聊天", "打电话", "发短信"), menu(R.id.fl_info));
        pick("添加预约");
        Intent appointment = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneMakeActivity.class.getName(), appointment.getComponent().getClassName());
        // The appointment screen receives the customer id, a task of "0" and the current number.
        assertEquals("1001", appointment.getStringExtra("id"));
        assertEquals("0", appointment.getStringExtra("task"));
        assertEquals("17866453392", appointment.getStringExtra("phone"));

        menu(R.id.fl_info);
        pick("微信聊天");
        // The chat entry starts an external launcher activity and then broadcasts the number with
        // a wx_ prefix and no type extra.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent access = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.clouddesk.access", access.getAction());
        assertEquals("wx_17866453392", access.getStringExtra("number"));
        assertFalse(access.hasExtra("type"));

        menu(R.id.fl_info);
        pick("发短信");
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsActivity.class.getName(), sms.getComponent().getClassName());
        // The SMS screen receives a JSON list that holds only the current customer.
        assertEquals("{\"list\":[{\"name\":\"张伟\",\"phone\":\"17866453392\"}]}", sms.getStringExtra("json"));

        assertEquals(Arrays.asList("产品介绍"), menu(R.id.fl_note));
        assertEquals(Arrays.asList("签约登记"), menu(R.id.fl_appoiment));
        pick("签约登记");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BroswerActivity.class.getName(), page.getComponent().getClassName());
        // The sign-up entry opens the in-app browser on a server page built from the customer id
        // and the hide flag.
        assertEquals(server.url() + "/web/customer_show?from=app&id=1001&hide=0&type=1", page.getStringExtra("web_url"));
        assertEquals("chat", page.getStringExtra("from"));

        // a customer without WeChat is added as a friend by number
        open("{\"data_id\":1002,\"contact_name\":\"李娜\",\"wechat_number\":\"\",\"phone_number\":\"18245909953\"}");
        // With an empty chat id, the second entry becomes the add-friend one. Its broadcast
        // carries the plain number and type 1.
        assertEquals("添加微信", menu(R.id.fl_info).get(1));
        pick("添加微信");
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        broadcasts = shadowOf(app).getBroadcastIntents();
        access = broadcasts.get(broadcasts.size() - 1);
        assertEquals("18245909953", access.getStringExtra("number"));
        assertEquals(1, access.getIntExtra("type", 0));
    }

    @Test
    public void withoutMicrophoneRightsNoVisitStarts() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        open(ZHANG_WEI);
        // the user refuses the microphone
        Fragment ask = main.getFragmentManager().findFragmentByTag("RxPermissions");
        // The permission result is delivered by hand, with storage granted and the microphone
        // denied, which gives the refusal toast.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("您没有授权该权限，请在设置中打开授权", toast());
        // Toasts are reset so that the long press below must show the toast again rather than
        // reuse this one.
        ShadowToast.reset();

        swipeDown().findViewById(R.id.tv_status).performLongClick();
        assertEquals("您没有授权该权限，请在设置中打开授权", toast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Neither a talk on the server nor a bound recording service may result from the refused
        // start.
        assertTrue(server.talks().isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void startingWithoutACustomerAsksForOne() throws Exception {
        open("");
        menu(R.id.tv_refresh);
        pick("开始面访");
        // Without a customer, the start is refused before any talk is sent or any service is
        // bound.
        assertEquals("请先选择云桌面", toast());
        assertTrue(server.talks().isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
