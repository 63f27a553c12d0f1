/*
 * Robolectric tests of the customer screens: the customers tab, the customer list opened from its
 * totals and searches, and the multi-select that hands chosen customers to the call-agent and SMS
 * screens. Each test reads the expected rows or totals straight from the server, then waits until
 * the screen's adapter holds that many items before it checks order, text and started intents. The
 * last two tests build the adapters by hand with made-up CustomerBean rows.
 */
package com.kc.contact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kc.call01.CallAgentTestBase;
import com.kc.call01.activity.NewMainActivity;
import com.kc.contact.activity.CustomerActivity;
import com.kc.contact.activity.MainActivity;
import com.kc.contact.adapter.CustomAdapter;
import com.kc.contact.adapter.CustomerGroupAdapter;
import com.kc.contact.adapter.CustomerGroupHeaderAdapter;
import com.kc.contact.enity.CustomerBean;
import com.kc.contact.fragment.CustomFragment;
import com.kc.miniweb.activity.BroswerActivity;
import com.kc.sms.activity.SmsActivity;
import com.kc.sms.activity.SmsActivityTest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customers tab and the customer list it opens.
 */
public class CustomersTest extends ContactTestBase {
    /**
     * Root view of the customers fragment; openTab sets it and recycler.
     */
    private View custom;
    private RecyclerView recycler;

    /**
     * The tab's adapter puts a header at position 0, so the tab counts as loaded when it holds the
     * server's total plus one, with customers at positions 1 to total.
     */
    private void openTab() throws Exception {
        MainActivity main = openMain(null);
        main.findViewById(R.id.ct_tab_custom).performClick();
        idle();
        custom = tab(main, CustomFragment.class).getView();
        recycler = (RecyclerView) custom.findViewById(R.id.recyclerView);
        int all = ask("/api/common/search?k=customer").get("total").getAsInt();
        waitFor(() -> recycler.getAdapter().getItemCount() == all + 1);
    }

    /** Opens the customer list as the intent asks and waits until its rows are in. */
    private CustomerActivity openList(Intent intent, int rows) throws Exception {
        // rows must be exactly the number the intent's filter yields, since the wait compares for
        // equality.
        CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == rows + 1); // the last row is the footer
        return list;
    }

    @Test
    public void customersTabGroupsEveryPageByLetterAndItsTotalsOpenTheirLists() throws Exception {
        openTab();
        CustomerGroupHeaderAdapter adapter = (CustomerGroupHeaderAdapter) recycler.getAdapter();
        int all = adapter.getItemCount() - 1;
        assertTrue(all > 40); // more than two pages of 20
        assertTrue(((EditText) custom.findViewById(R.id.tx_search)).getHint().toString().startsWith("搜索" + all + "位"));
        // '#' sorts below every letter, so the first key passes the order check. By the end of the
        // loop, middle is the first row of a new letter after the first third.
        char previous = '#';
        int middle = -1;
        for (int position = 1; position <= all; position++) {
            char key = adapter.getItem(position).getSortKey().charAt(0);
            assertTrue(key >= previous);
            // Example: with 45 customers all / 3 is 15; if rows 14 to 18 start with L and row 19
            // with M, middle becomes 19.
            if (key != previous && middle < 0 && position > all / 3) {
                middle = position;
            }
            previous = key;
        }

        // A letter puts its group (header band and first row) at the top.
        char letter = adapter.getItem(middle).getSortKey().charAt(0);
        // Side-bar index 1 is A, so letter - 'A' + 1 turns M into 13.
        touchLetter(custom.findViewById(R.id.quickSideBarView), letter - 'A' + 1);
        // Twenty steps of 100 ms, two seconds of looper time, let the smooth scroll finish.
        for (int i = 0; i < 20; i++) {
            idleFor(100);
        }
        LinearLayoutManager layout = (LinearLayoutManager) recycler.getLayoutManager();
        assertEquals(middle, layout.findFirstVisibleItemPosition());
        // A top of 0 means the group's first row sits right at the list's top edge.
        assertEquals(0, layout.getDecoratedTop(layout.findViewByPosition(middle)));

        // The totals endpoint answers with one row holding the reservation, mine and share counts.
        JsonObject totals = rows("/api/callrecord/customer_filter_total").get(0).getAsJsonObject();
        // Each pair is the clickable row and the text view that shows its count, in the order of
        // keys.
        int[][] rows = {{R.id.rl_appo, R.id.tx_total_reser}, {R.id.rl_own, R.id.tx_total_mine}, {R.id.rl_share, R.id.tx_total_share}};
        String[] keys = {"reservation", "mine", "share"};
        for (int i = 0; i < 3; i++) {
            // The total rows are found only after the list is back at its first item, which the
            // letter jump scrolled away, so it is brought back and laid out before each click.
            recycler.scrollToPosition(0);
            idle();
            int total = totals.get(keys[i]).getAsInt();
            assertEquals(String.valueOf(total), text(custom, rows[i][1]));
            custom.findViewById(rows[i][0]).performClick();
            Intent intent = nextStarted(CustomerActivity.class);
            // The key itself travels as filter_str, and the opened list must then hold exactly
            // that total.
            assertEquals(keys[i], intent.getStringExtra("filter_str"));
            openList(intent, total);
            assertNoDialog(); // "mine" takes two pages
        }
    }

    @Test
    public void customerListsEndTheirLoadingDialogsAndSpinners() throws Exception {
        int all = ask("/api/common/search?k=customer").get("total").getAsInt();
        // An empty keyword in the JSON filter asks for every customer, so the list must match the
        // server's total.
        openList(new Intent(app, CustomerActivity.class).putExtra("flag", "search").putExtra("filter_str", "{\"keyword\":\"\"}"), all);
        assertNoDialog();

        // A refused search ends its dialog, and the refresh after it.
        CustomerActivity refused = Robolectric.buildActivity(CustomerActivity.class,
                new Intent(app, CustomerActivity.class).putExtra("flag", "search").putExtra("filter_str", "老客户")).setup().get();
        // This filter_str is not JSON, so the server refuses it; the screen shows a toast and must
        // not leave its loading dialog up.
        waitFor(() -> lastToast() != null);
        assertNoDialog();
        // Clearing toasts lets the next wait see only the toast from the refresh.
        ShadowToast.reset();
        ((SmartRefreshLayout) refused.findViewById(R.id.refreshview)).autoRefresh();
        waitFor(() -> lastToast() != null);
        assertNoDialog();
        assertSettled(refused.findViewById(R.id.recyclerView));

        // The customers tab stops a refresh made without a network.
        openTab();
        // The refresh runs with no active network, and the layout must still end it.
        network(false);
        ((SmartRefreshLayout) custom.findViewById(R.id.refreshview)).autoRefresh();
        assertSettled(recycler);
    }

    @Test
    public void searchHitsRowNumbersAndWebPages() throws Exception {
        openTab();
        CustomerBean zhang = ((CustomerGroupHeaderAdapter) recycler.getAdapter()).getItem(1);
        // The key is the first character of a listed name, so at least one customer matches it.
        String key = zhang.getName().substring(0, 1);
        ((EditText) custom.findViewById(R.id.tx_search)).setText(key);
        // Typing into the search box alone shows the hit layer; no submit is needed.
        assertEquals(View.VISIBLE, custom.findViewById(R.id.ly_search).getVisibility());
        ListView hits = (ListView) custom.findViewById(R.id.searchview);
        int count = hits.getAdapter().getCount();
        assertTrue(count > 0);
        shadowOf(hits).performItemClick(0);
        // Tapping a hit opens the customer list, which must hold as many rows as the hit list did.
        CustomerActivity list = openList(nextStarted(CustomerActivity.class), count);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        for (int i = 0; i < count; i++) {
            CustomerBean hit = ((com.kc.contact.adapter.CustomerGroupAdapter) rows.getAdapter()).getItem(i);
            assertTrue(hit.getName().contains(key) || hit.getCompany_name().contains(key));
        }

        // A row lists its numbers; the chosen one is called without its label.
        recycler.scrollToPosition(1);
        idle();
        View first = ((LinearLayoutManager) recycler.getLayoutManager()).findViewByPosition(1);
        first.performClick();
        // Phone_meta_value is a comma list of label:number entries, and the menu lists them in
        // that order, so the last entry is the last item.
        String[] phones = zhang.getPhone_meta_value().split(",");
        chooseMenu(phones.length - 1);
        String last = phones[phones.length - 1];
        // Only the text after the first colon is dialled: 办公:010-12345678 gives tel:010-12345678.
        // An entry with no colon is dialled whole, since indexOf gives -1 and the substring starts
        // at 0.
        assertEquals("tel:" + last.substring(last.indexOf(':') + 1), nextStarted().getDataString());

        first.findViewById(R.id.iv_detail).performClick();
        // The detail page is a server web page opened in the in-app browser, keyed by the customer
        // id with from=app and hide=0.
        assertEquals(server.url() + "/web/customer_show?from=app&id=" + zhang.getId() + "&hide=0",
                nextStarted(BroswerActivity.class).getStringExtra("web_url"));
        custom.findViewById(R.id.addcustom).performClick();
        assertEquals(server.url() + "/web/customer_add", nextStarted(BroswerActivity.class).getStringExtra("web_url"));
    }

    @Test
    public void selectedCustomersGoToTheCallAgentAndSms() throws Exception {
        // Tag filter plus empty keyword, sent both to the server for the expected rows and to the
        // list screen.
        String filter = "{\"cus_tags\":\"老客户\",\"keyword\":\"\"}";
        JsonArray wanted = rows("/api/common/search?k=customer", filter);
        Intent intent = new Intent(app, CustomerActivity.class).putExtra("flag", "search").putExtra("filter_str", filter);
        CustomerActivity list = openList(intent, wanted.size());
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        String n = wanted.size() + "）";

        // The button's label cycles 选择, 全选, 反选, 取消 and back; this first tap turns selection on and
        // shows each row's check box.
        list.findViewById(R.id.tx_select).performClick();
        idle();
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.check_line).getVisibility());
        rv.getChildAt(0).findViewById(R.id.check_line).performClick();
        assertEquals("（1/" + n, text(list, R.id.tx_index));
        list.findViewById(R.id.tx_select).performClick(); // 全选
        assertEquals("（" + wanted.size() + "/" + n, text(list, R.id.tx_index));
        list.findViewById(R.id.tx_select).performClick(); // 反选: none left
        assertEquals("（0/" + n, text(list, R.id.tx_index));
        list.findViewById(R.id.selectall).performClick();
        assertEquals("未选择要操作的云桌面", lastToast());

        list.findViewById(R.id.tx_select).performClick(); // 取消
        list.findViewById(R.id.tx_select).performClick(); // 选择
        list.findViewById(R.id.tx_select).performClick(); // 全选
        list.findViewById(R.id.selectall).performClick();
        // Menu item 0 sends the selection to the call agent with type 1; item 1 sends it to SMS.
        chooseMenu(0);
        Intent toAgent = nextStarted(NewMainActivity.class);
        assertEquals(1, toAgent.getIntExtra("type", 0));
        NewMainActivity agent = Robolectric.buildActivity(NewMainActivity.class, toAgent).setup().get();
        list.findViewById(R.id.selectall).performClick();
        chooseMenu(1);
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, nextStarted(SmsActivity.class)).setup().get();

        // The server's first number is "label:number"; both screens list and use the number.
        Set<String> callRows = new HashSet<>();
        Set<String> smsRows = new HashSet<>();
        for (int i = 0; i < wanted.size(); i++) {
            JsonObject c = wanted.get(i).getAsJsonObject();
            // Only the first comma entry counts, and it must carry a label before a colon.
            String first = c.get("cus_phonenumber").getAsString().split(",")[0];
            assertTrue(first, first.contains(":"));
            String number = first.substring(first.indexOf(':') + 1);
            // Agent rows join name and number with two spaces, SMS rows with one.
            callRows.add(c.get("cus_name").getAsString() + "  " + number);
            smsRows.add(c.get("cus_name").getAsString() + " " + number);
        }
        List<String> shownCalls = CallAgentTestBase.rows(agent);
        assertEquals(callRows, new HashSet<>(shownCalls));
        shadowOf((ListView) agent.findViewById(R.id.lv_call)).performItemClick(0);
        String row = shownCalls.get(0);
        // The number dialled is the text after the row's last space, which is the row's number.
        assertEquals("tel:" + row.substring(row.lastIndexOf(' ') + 1), nextStarted().getDataString());
        assertEquals(smsRows, new HashSet<>(SmsActivityTest.shown(sms)));
    }

    /**
     * Each bean starts with sort key '#'; tests override it where a letter group is needed.
     */
    private static CustomerBean customer(String name, String phones, String face) {
        CustomerBean bean = new CustomerBean();
        bean.setName(name);
        bean.setPhone_meta_value(phones);
        bean.setFaceurl(face);
        bean.setSortKey("#");
        return bean;
    }

    @Test
    public void rowsOfAnUnnamedCustomerWithoutAFaceAndTheLetterHeaders() throws Exception {
        FrameLayout parent = new FrameLayout(app);
        CustomerBean faced = customer("赵六", "手机:13800000001", server.url() + "/icon/crm.png");
        CustomerBean unnamed = customer("", "手机:,办公:010-12345678", "");

        // A row recycled while its avatar loads keeps the launcher icon of the customer it now shows.
        CustomAdapter hits = new CustomAdapter(app, Arrays.asList(faced, unnamed));
        View row = hits.getView(0, null, parent);
        // Passing row back as convertView must reuse it, now showing the unnamed customer.
        assertSame(row, hits.getView(1, row, parent));
        assertEquals("", text(row, R.id.tx_name));
        Drawable icon = ((ImageView) row.findViewById(R.id.headview)).getDrawable();
        // A fresh row for the faced customer starts its avatar load. Once that image has drawn,
        // the recycled row must still hold the icon rather than the loaded image.
        ImageView loaded = (ImageView) hits.getView(0, null, parent).findViewById(R.id.headview);
        waitFor(() -> loaded.getDrawable() != null);
        assertSame(icon, ((ImageView) row.findViewById(R.id.headview)).getDrawable());

        CustomerGroupAdapter list = new CustomerGroupAdapter(app);
        // This adapter has no header, so the unnamed customer is at 0 and the footer follows.
        list.refresh(Arrays.asList(unnamed));
        RecyclerView.ViewHolder holder = list.createViewHolder(parent, list.getItemViewType(0));
        list.bindViewHolder(holder, 0);
        assertEquals("", text(holder.itemView, R.id.tx_name));

        CustomerGroupHeaderAdapter tab = new CustomerGroupHeaderAdapter(app);
        CustomerBean li = customer("李四", "手机:13800000002", "");
        li.setSortKey("Li");
        tab.refresh(Arrays.asList(unnamed, li));
        holder = tab.createViewHolder(parent, tab.getItemViewType(1));
        tab.bindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.tx_name));
        RecyclerView.ViewHolder header = tab.onCreateHeaderViewHolder(parent);
        // With positions 0 header, 1 unnamed and 2 li, the band for position 2 shows the first
        // letter of the sort key Li.
        tab.onBindHeaderViewHolder(header, 2);
        assertEquals("L", text(header.itemView, R.id.mHead));
    }

    @Test
    public void customerListsRemoveACustomerAndShowAnEmptiedList() {
        CustomerBean never = customer("孙七", "手机:13800000003", ""); // never contacted
        int[] changes = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        CustomerGroupAdapter list = new CustomerGroupAdapter(app);
        CustomerGroupHeaderAdapter tab = new CustomerGroupHeaderAdapter(app);
        list.registerAdapterDataObserver(observer);
        tab.registerAdapterDataObserver(observer);

        // Adding and then removing the same customer must leave each adapter as it started.
        list.add(never);
        list.remove(never);
        tab.add(never);
        tab.remove(never);
        assertEquals(1, list.getItemCount()); // the footer alone
        assertEquals(1, tab.getItemCount()); // the header alone

        list.add(never);
        tab.add(never);
        // The count is cleared after the adds so only the refreshes are counted.
        changes[0] = 0;
        // Refreshing with null must not throw and must send exactly one whole-data change per
        // adapter, two in all.
        list.refresh(null);
        tab.refresh(null);
        assertEquals(2, changes[0]);
    }
}
