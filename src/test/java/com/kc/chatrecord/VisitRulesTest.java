/*
 * Checks two kinds of rules that depend on the account row the tests insert through the content
 * resolver: whether customer numbers are masked, and how the customer list ends its loading when
 * the server refuses a query or cannot be read or reached. Each list check loads the list twice,
 * once when it opens and once from a pull to refresh. Both loads must end with an error toast and
 * with no dialog or refresh header left showing.
 */
package com.kc.chatrecord;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.kc.chatrecord.activity.FilterResultActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisitRulesTest extends VisitTestBase {

    /**
     * hide and webhost are the two fields the tests vary: "1" masks numbers, and webhost is where
     * list requests go.
     */
    private void userRow(String hide, String webhost) {
        ContentValues row = new ContentValues();
        row.put("ticket", "ticket-1");
        row.put("hide", hide);
        row.put("userid", "1");
        row.put("webhost", webhost);
        row.put("msg_type", "1");
        row.put("custom_name", "云桌面");
        row.put("serialnumber", "SN-1");
        row.put("phonenumber", "13800000000");
        app.getContentResolver().insert(Uri.parse("content://com.kc.clouddesk/user"), row);
    }

    @Test
    public void hiddenNumbersAreMaskedWithOrWithoutTheCountryCode() {
        userRow("1", server.url());
        // The first number carries a country code and is shown without it, keeping 3 leading and 4
        // trailing digits around four stars. The 11-digit number starting with 0 keeps 4 leading
        // digits and masks 3. The 7-digit number is shown unmasked.
        open("{\"data_id\":1001,\"contact_name\":\"张伟\",\"phone_number\":\"+8617866453392,02012345678,1234567\"}");
        assertEquals("178****3392", text(R.id.tx_number));
        assertEquals("张伟（178****3392）", text(swipeDown(), R.id.tv_info));
        main.findViewById(R.id.tx_number_count).performClick();
        ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(numbers).performItemClick(1);
        assertEquals("0201***5678", text(R.id.tx_number));
        main.findViewById(R.id.tx_number_count).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(2);
        assertEquals("1234567", text(R.id.tx_number));
    }

    /** Waits for a toast after the first n and checks it starts with text. */
    private void toastAfter(final int n, String text) throws Exception {
        // A count above n means at least one toast was shown after the n counted beforehand.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > n;
            }
        });
        // Only the start of the toast is compared, because an error message may carry more text
        // after it.
        assertTrue(toast(), toast().startsWith(text));
    }

    /** Opens the list, then pulls it down; both loads must end with the error and nothing left spinning. */
    private void listLoadEnds(String filter, String error) throws Exception {
        // Toasts are counted before each load so that a toast left over from earlier is not taken
        // for this load's error.
        int toasts = ShadowToast.shownToastCount();
        FilterResultActivity list = Robolectric.buildActivity(FilterResultActivity.class, new Intent().putExtra("filter_str", filter)).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        toastAfter(toasts, error);
        toasts = ShadowToast.shownToastCount();
        ((SmartRefreshLayout) list.findViewById(R.id.refreshview)).autoRefresh();
        toastAfter(toasts, error);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A translation of zero means the refresh header has collapsed back, so nothing is left
        // spinning.
        assertEquals(0f, list.findViewById(R.id.recyclerView).getTranslationY(), 0f);
    }

    @Test
    public void aRefusedOrUnreadableListReplyEndsTheLoading() throws Exception {
        // the server refuses a query that is not its JSON filter
        listLoadEnds("张", "query 不是 JSON 对象: 张");
        // a host that answers with a web page
        userRow("0", server.url() + "/?");
        // The trailing "/?" makes the host answer with a page that is not the expected reply,
        // which gives the generic list error.
        listLoadEnds("", "获取客户列表出错");
    }

    @Test
    public void anUnreachableServerEndsTheListsLoadingWithAnError() throws Exception {
        // Port 1 on the loopback address refuses the connection, which leads to the
        // interface-error toast.
        userRow("0", "http://127.0.0.1:1");
        Robolectric.buildActivity(FilterResultActivity.class, new Intent().putExtra("filter_str", "")).setup();
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(true, toast().startsWith("获取客户列表接口出错"));
        assertFalse(loading.isShowing());
    }
}
