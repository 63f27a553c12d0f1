/*
 * Robolectric tests of the filter screen, whose option groups come from the server, and of the
 * screens it leads to: the customer list, the call-record list, the colleague list and the
 * customer picker. Tests choose labels, a custom date range or a search word, submit with iv_opre,
 * and then check the started intent's filter_str JSON or the result handed back. The helpers find
 * labels by their text and answer the date and time dialogs in turn.
 */
package com.kc.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kc.call01.activity.NewMainActivity;
import com.kc.common.util.DateUtils;
import com.kc.contact.activity.CustomerActivity;
import com.kc.contact.activity.CustomerFilterActivity;
import com.kc.contact.activity.FilterDepartmentActivity;
import com.kc.contact.activity.FilterRecordActivity;
import com.kc.contact.activity.SelectedCustomActivity;
import com.kc.sms.activity.SmsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server-defined filter screen and the lists it leads to: call records, colleagues, the
 * customer picker.
 */
public class FiltersTest extends ContactTestBase {

    /**
     * Waits for the screen's own request to draw two children per server group; the group count is
     * read here from the same endpoint.
     */
    private CustomerFilterActivity openFilter(Intent intent, String kind) throws Exception {
        CustomerFilterActivity filter = Robolectric.buildActivity(CustomerFilterActivity.class, intent).setup().get();
        int groups = rows("/api/common/filter?k=" + kind).size();
        ViewGroup content = (ViewGroup) filter.findViewById(R.id.contentview);
        waitFor(() -> content.getChildCount() == groups * 2); // a title and a row of labels each
        return filter;
    }

    private static TextView label(Activity filter, int group, String text) {
        // Group g's labels sit at child 2g + 1, after its title at 2g, so group 2's row is child
        // 5.
        ViewGroup row = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.contentview)).getChildAt(group * 2 + 1);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) row.getChildAt(i);
            }
        }
        throw new AssertionError("no label " + text);
    }

    private static void pickDialog(Calendar when) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The custom range asks for a date and then a time, so each call answers whichever of the
        // two is showing now.
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        } else {
            ((TimePickerDialog) dialog).updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        }
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs what the positive button posted before the next dialog is looked for.
        idle();
    }

    @Test
    public void filterBuildsServerGroupsTakesADateRangeAndOpensTheCustomerList() throws Exception {
        CustomerFilterActivity filter = openFilter(new Intent(app, CustomerFilterActivity.class).putExtra("type", 2), "customer");
        JsonArray groups = rows("/api/common/filter?k=customer");
        // The first child is group 0's title, shown as the server's grouptext.
        assertEquals(groups.get(0).getAsJsonObject().get("grouptext").getAsString(),
                ((TextView) ((ViewGroup) filter.findViewById(R.id.contentview)).getChildAt(0)).getText().toString());
        assertTrue(label(filter, 0, "全部").isSelected());
        // Within a group, choosing one label clears the previous choice, here the default 全部.
        label(filter, 0, "老客户").performClick();
        assertTrue(label(filter, 0, "老客户").isSelected());
        assertFalse(label(filter, 0, "全部").isSelected());

        // The date chip without a range picked keeps the screen open.
        label(filter, 2, "自定义").performClick();
        // Dismissing the picker leaves 自定义 chosen with no range, which submit then refuses.
        ShadowDialog.getLatestDialog().dismiss();
        filter.findViewById(R.id.iv_opre).performClick();
        assertEquals("请选择时间区间", lastToast());
        assertFalse(filter.isFinishing());

        label(filter, 2, "自定义").performClick();
        // Start is 30 days back at 08:30 and end is today at 20:00, so start always comes before
        // end.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -30);
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 30);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 20);
        end.set(Calendar.MINUTE, 0);
        // Four dialogs in turn: start date, start time, end date, end time.
        pickDialog(start);
        pickDialog(start);
        pickDialog(end);
        pickDialog(end);
        // The chip's text becomes both dates as DateUtils formats them, joined by 到, and that same
        // text is sent as the filter value.
        String range = DateUtils.dateToString(start.getTimeInMillis()) + " 到 " + DateUtils.dateToString(end.getTimeInMillis());
        TextView chip = label(filter, 2, range);
        assertTrue(chip.isSelected());

        ((EditText) filter.findViewById(R.id.tx_search)).setText("公司");
        filter.findViewById(R.id.iv_opre).performClick();
        Intent list = nextStarted(CustomerActivity.class);
        assertEquals("search", list.getStringExtra("flag"));
        // Every group gets a key in filter_str. Chosen labels give their text, an untouched group
        // gives an empty string (as cus_sex shows), and the range chip gives its range.
        JsonObject query = JsonParser.parseString(list.getStringExtra("filter_str")).getAsJsonObject();
        assertEquals("老客户", query.get("cus_tags").getAsString());
        assertEquals("", query.get("cus_sex").getAsString());
        assertEquals(range, query.get("cus_last_contact_time").getAsString());
        assertEquals("公司", query.get("keyword").getAsString());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void callAndColleagueFiltersOpenTheirListsAndThePickerGetsItBack() throws Exception {
        // Type 1 is the call filter, 2 customers and 3 colleagues, each with its own server filter
        // kind.
        CustomerFilterActivity calls = openFilter(new Intent(app, CustomerFilterActivity.class).putExtra("type", 1), "call");
        label(calls, 0, "呼入").performClick();
        calls.findViewById(R.id.iv_opre).performClick();
        Intent intent = nextStarted(FilterRecordActivity.class);
        // The server is asked for the same first page (start=1) with the filter the screen sends,
        // which gives the rows and total the screen must show.
        JsonObject answer = ask("/api/common/search?k=call&start=1&query=" + URLEncoder.encode(intent.getStringExtra("filter_str"), "UTF-8"));
        FilterRecordActivity records = Robolectric.buildActivity(FilterRecordActivity.class, intent).setup().get();
        ListView list = (ListView) records.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == answer.getAsJsonArray("data").size());
        // The title shows the server's full total, while the list holds only the first page.
        assertEquals("筛选出" + answer.get("total").getAsInt() + "条通话记录", text(records, R.id.tv_title));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // 呼入 is sent, so every record returned has call type 1.
            assertEquals("1", ((com.kc.common.entry.CallRecordBean) list.getAdapter().getItem(i)).getCalltype());
        }

        CustomerFilterActivity colleagues = openFilter(new Intent(app, CustomerFilterActivity.class).putExtra("type", 3), "colleague");
        colleagues.findViewById(R.id.iv_opre).performClick();
        nextStarted(FilterDepartmentActivity.class);

        // With isselect, the filter screen returns its query to its caller instead of opening a
        // list.
        CustomerFilterActivity back = openFilter(new Intent(app, CustomerFilterActivity.class).putExtra("type", 2).putExtra("isselect", true), "customer");
        label(back, 1, "女").performClick();
        back.findViewById(R.id.iv_opre).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        // Group 1 of the customer filter holds the sex labels, so 女 becomes cus_sex.
        assertEquals("女", JsonParser.parseString(shadowOf(back).getResultIntent().getStringExtra("filter_str"))
                .getAsJsonObject().get("cus_sex").getAsString());
        assertTrue(back.isFinishing());
    }

    @Test
    public void colleaguesCallOrSmsWorkAndPrivateNumbersInBulk() throws Exception {
        // This list has no footer, so its count equals the server's rows.
        String filter = "{\"department\":\"销售部\",\"keyword\":\"\"}";
        JsonArray wanted = rows("/api/common/search?k=colleague", filter);
        FilterDepartmentActivity list = Robolectric.buildActivity(FilterDepartmentActivity.class,
                new Intent(app, FilterDepartmentActivity.class).putExtra("filter_str", filter).putExtra("flag", "search")).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == wanted.size());

        rv.getChildAt(0).performClick();
        // Item 1 of a colleague's menu dials a number; the only check is that it starts with 1.
        chooseMenu(1);
        assertTrue(nextStarted().getDataString().startsWith("tel:1"));

        list.findViewById(R.id.tx_select).performClick();
        list.findViewById(R.id.tx_select).performClick(); // 全选
        assertEquals("（" + wanted.size() + "/" + wanted.size() + "）", text(list, R.id.tx_index));
        list.findViewById(R.id.selectall).performClick();
        // Bulk menu: item 0 goes to the call agent with type 2 and item 3 to SMS; each gets its
        // rows as a json extra.
        chooseMenu(0);
        Intent agent = nextStarted(NewMainActivity.class);
        assertEquals(2, agent.getIntExtra("type", 0));
        JsonArray calls = JsonParser.parseString(agent.getStringExtra("json")).getAsJsonObject().getAsJsonArray("data");
        list.findViewById(R.id.selectall).performClick();
        chooseMenu(3);
        JsonArray sms = JsonParser.parseString(nextStarted(SmsActivity.class).getStringExtra("json")).getAsJsonObject().getAsJsonArray("list");
        Set<String> work = new HashSet<>();
        Set<String> called = new HashSet<>();
        Set<String> own = new HashSet<>();
        Set<String> texted = new HashSet<>();
        // Sets drop order: the call agent must get every work mobile, and SMS every private
        // mobile.
        for (int i = 0; i < wanted.size(); i++) {
            work.add(wanted.get(i).getAsJsonObject().get("work_mobile").getAsString());
            own.add(wanted.get(i).getAsJsonObject().get("private_mobile").getAsString());
            called.add(calls.get(i).getAsJsonObject().get("phoneNumber").getAsString());
            texted.add(sms.get(i).getAsJsonObject().get("phone").getAsString());
        }
        // The size check keeps duplicates from hiding behind equal sets.
        assertEquals(wanted.size(), calls.size());
        assertEquals(work, called);
        assertEquals(own, texted);
    }

    @Test
    public void withoutNetworkTheFilterStillSubmitsAndThePickerStopsSpinning() throws Exception {
        // With no network and no chosen labels, submit sends only the empty keyword.
        network(false);
        CustomerFilterActivity filter = Robolectric.buildActivity(CustomerFilterActivity.class,
                new Intent(app, CustomerFilterActivity.class).putExtra("type", 2)).setup().get();
        filter.findViewById(R.id.iv_opre).performClick();
        assertEquals("{\"keyword\":\"\"}", nextStarted(CustomerActivity.class).getStringExtra("filter_str"));

        // The picker's first load must end even without a network.
        SelectedCustomActivity picker = Robolectric.buildActivity(SelectedCustomActivity.class).setup().get();
        assertSettled(picker.findViewById(R.id.recyclerView));
    }

    @Test
    public void aRefusedListAnswerEndsTheRefresh() throws Exception {
        // The server refuses a filter that is not JSON.
        FilterDepartmentActivity colleagues = Robolectric.buildActivity(FilterDepartmentActivity.class,
                new Intent(app, FilterDepartmentActivity.class).putExtra("filter_str", "销售部").putExtra("flag", "search")).setup().get();
        // The refusal shows a toast; the refresh must then be settled.
        waitFor(() -> lastToast() != null);
        assertSettled(colleagues.findViewById(R.id.recyclerView));

        SelectedCustomActivity picker = Robolectric.buildActivity(SelectedCustomActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // More than one item means customer rows have loaded beyond the one extra item.
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        ShadowToast.reset();
        // The filter screen's answer is fed back by hand as the non-JSON 女, which the server
        // refuses, so it must end with a toast.
        picker.findViewById(R.id.filter).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("filter_str", "女"));
        waitFor(() -> lastToast() != null);
        ShadowToast.reset();
        ((SmartRefreshLayout) picker.findViewById(R.id.refreshview)).autoRefresh();
        // A later refresh must also end with a toast and leave the list at rest.
        waitFor(() -> lastToast() != null);
        assertSettled(rv);
    }

    @Test
    public void customerPickerReturnsTheChosenCustomers() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7 makes ARouter start the picker for a result, which the shadow caller
        // records.
        ARouter.getInstance().build("/contacts/activity/selected_custom").navigation(caller, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        SelectedCustomActivity picker = Robolectric.buildActivity(SelectedCustomActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) picker.findViewById(R.id.recyclerView);
        int all = ask("/api/common/search?k=customer").get("total").getAsInt();
        // One extra item besides the customers, as in the other lists.
        waitFor(() -> rv.getAdapter().getItemCount() == all + 1);

        // A new filter brings its rows unselected: the count and the label start again.
        picker.findViewById(R.id.tx_select).performClick(); // 全选
        picker.findViewById(R.id.filter).performClick();
        Intent toFilter = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The picker opens the filter in isselect mode, so the filter returns its query instead of
        // opening a list.
        assertTrue(toFilter.getBooleanExtra("isselect", false));
        String filter = "{\"cus_sex\":\"女\",\"keyword\":\"\"}";
        JsonArray women = rows("/api/common/search?k=customer", filter);
        // The filter screen's reply is delivered directly, as if it had returned.
        shadowOf(picker).receiveResult(toFilter, Activity.RESULT_OK, new Intent().putExtra("filter_str", filter));
        waitFor(() -> rv.getAdapter().getItemCount() == women.size() + 1);
        // The new rows arrive unselected, so the button reads 全选 again and confirming has nothing
        // to send.
        assertEquals("全选", text(picker, R.id.tx_select));
        picker.findViewById(R.id.selectall).performClick(); // 确定
        assertEquals("未选择要操作的云桌面", lastToast());
        assertFalse(picker.isFinishing());

        picker.findViewById(R.id.tx_select).performClick(); // 全选
        picker.findViewById(R.id.selectall).performClick(); // 确定
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen customers come back under data as JSON whose list holds one entry per
        // customer.
        JsonArray chosen = JsonParser.parseString(shadowOf(picker).getResultIntent().getStringExtra("data"))
                .getAsJsonObject().getAsJsonArray("list");
        assertEquals(women.size(), chosen.size());
        Set<String> expected = new HashSet<>();
        Set<String> got = new HashSet<>();
        for (int i = 0; i < women.size(); i++) {
            // Each returned phone is the customer's first comma entry as the server stores it,
            // label included.
            expected.add(women.get(i).getAsJsonObject().get("cus_phonenumber").getAsString().split(",")[0]);
            got.add(chosen.get(i).getAsJsonObject().get("phone").getAsString());
        }
        assertEquals(expected, got);
    }
}
