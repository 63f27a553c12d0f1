/*
 * Drives the clue filter screen end to end. Each test routes to it through ARouter with a type
 * extra and waits until its content container is filled. It then taps chips and the confirm icon
 * and checks either the toast or the result the screen finishes with. Type 0 returns the matching
 * contacts, and type 1 also returns its query string. Both types store that query under the
 * filter_params preference, which the tests read back. The custom date chip opens a chain of
 * picker dialogs, which answerPickers presses in order.
 */
package com.kc.call01;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kc.call01.activity.FilterActivity;
import com.kc.call01.entity.UserInfo;
import com.kc.call01.entity.UserInfoListBean;
import com.kc.common.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClueFilterTest extends CallAgentTestBase {

    /**
     * Returns only once the content container has children, because the chip groups appear there
     * after the screen starts. A test that indexed into the container before then would see no
     * children.
     */
    private FilterActivity open(int type) throws Exception {
        ARouter.getInstance().build("/callagent/activity/filter").withInt("type", type).navigation(app);
        final FilterActivity filter = start(FilterActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content(filter).getChildCount() > 0;
            }
        });
        return filter;
    }

    /**
     * The container alternates title views and chip groups, as the first test shows: a title at 0,
     * its group at 1, the next title at 2 and its group at 3.
     */
    private static ViewGroup content(FilterActivity filter) {
        return (ViewGroup) filter.findViewById(R.id.contentview);
    }

    /**
     * Finishing is polled rather than asserted at once, because the confirm tap leads to work that
     * completes before the screen finishes.
     */
    private static void waitFinishing(final FilterActivity filter) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filter.isFinishing();
            }
        });
    }

    /** Presses a button of each picker dialog the date range chip opens. */
    private static void answerPickers(int count, int button) {
        // The main looper is idled after each press so that the next picker in the chain is
        // showing before getLatestDialog is read again. Without that idle, the same dialog would
        // be pressed twice. Four positive presses match the date and time shown for both the start
        // and the end of the range.
        for (int i = 0; i < count; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheServerGroupsTellsNoMatchAndReturnsTheContacts() throws Exception {
        FilterActivity filter = open(0);
        assertEquals("请指定要批量回访的线索", text(filter.getWindow().getDecorView(), R.id.tv_title));
        ViewGroup content = content(filter);
        // Four children means one area title and group, then one time title and group. The first
        // chip of each group starts selected.
        assertEquals(4, content.getChildCount());
        assertEquals("选择号码归属地", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("选择入库时间", ((TextView) content.getChildAt(2)).getText().toString());
        ViewGroup areas = (ViewGroup) content.getChildAt(1);
        ViewGroup times = (ViewGroup) content.getChildAt(3);
        assertTrue(areas.getChildAt(0).isSelected());
        assertTrue(times.getChildAt(0).isSelected());

        // the date range chip: start and end picked as today 00:00, when no clue came in
        TextView range = label(times, "自定义");
        range.performClick();
        // Accepting every picker with its default value makes start and end both today at 00:00.
        // That range is empty, so the confirm tap gives the no-match toast instead of finishing.
        answerPickers(4, DialogInterface.BUTTON_POSITIVE);
        assertTrue(range.getText().toString(), range.getText().toString().matches("\\d{4}年\\d\\d月\\d\\d日 00:00 到 \\d{4}年\\d\\d月\\d\\d日 00:00"));
        assertTrue(range.isSelected());
        filter.findViewById(R.id.iv_opre).performClick();
        waitToast("没有满足您设置条件的联系人");

        // Reselecting the first time chip drops the custom range, which is why the stored query
        // below has an empty create_time.
        times.getChildAt(0).performClick();
        ((EditText) filter.findViewById(R.id.tx_search)).setText("秦");
        filter.findViewById(R.id.iv_opre).performClick();
        waitFinishing(filter);
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(FilterActivity.RESULT_OK, shadowOf(filter).getResultCode());
        List<String> names = new ArrayList<>();
        for (UserInfo info : ((UserInfoListBean) result.getSerializableExtra("data")).getData()) {
            names.add(info.getName() + " " + info.getPhonenumber());
        }
        // Only one contact matches the one-character keyword typed above.
        assertEquals(Arrays.asList("秦朗 19475096671"), names);
        JSONObject query = new JSONObject((String) SPUtils.get("filter_params", ""));
        assertEquals("秦", query.getString("keyword"));
        assertEquals("", query.getString("create_time"));
    }

    @Test
    public void newClueSetRefusesAnUnpickedRangeAndReturnsItsQuery() throws Exception {
        FilterActivity filter = open(1);
        assertEquals("请指定要开发的线索集", text(filter.getWindow().getDecorView(), R.id.tv_title));
        // The time group sits at index 5 for type 1, so this type shows one more title and group
        // before the time group.
        ViewGroup times = (ViewGroup) content(filter).getChildAt(5);
        label(times, "自定义").performClick();
        // Cancelling the very first picker leaves the range unpicked. The confirm tap is then
        // refused with a toast, and the screen stays open.
        answerPickers(1, DialogInterface.BUTTON_NEGATIVE);
        filter.findViewById(R.id.iv_opre).performClick();
        assertEquals("请选择时间区间", toast());
        assertTrue(!filter.isFinishing());

        // label searches the whole container here, so the area chip is found without picking out
        // its group.
        label(content(filter), "北京").performClick();
        times.getChildAt(0).performClick();
        filter.findViewById(R.id.iv_opre).performClick();
        waitFinishing(filter);
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(1, result.getIntExtra("type", 0));
        // The query handed back is exactly the string stored in the preference.
        assertEquals(SPUtils.get("filter_params", ""), result.getStringExtra("query"));
        assertEquals("北京", new JSONObject(result.getStringExtra("query")).getString("phone_area"));
        UserInfoListBean data = (UserInfoListBean) result.getSerializableExtra("data");
        // The total equals the list size, so every contact comes back in one result, and each has
        // a times value of "0".
        assertEquals(data.getTotal(), data.getData().size());
        for (UserInfo info : data.getData()) {
            assertEquals("0", info.getTimes());
        }
    }
}
