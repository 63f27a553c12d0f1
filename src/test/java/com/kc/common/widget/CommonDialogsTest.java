/*
 * Checks the two shared dialogs on a Robolectric activity. LoadingDialog shows a given text or the
 * default string. MenuDialog shows its title and items, reports the tapped position and closes
 * itself, and its close row reports a cancel and also closes the dialog.
 */
package com.kc.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.kc.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingDialogShowsItsText() {
        Dialog dialog = LoadingDialog.createLoadingDialog(activity, "正在保存...");
        dialog.show();
        assertEquals("正在保存...", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
        // The one-argument overload fills the tip with the loading_text string resource.
        Dialog byDefault = LoadingDialog.createLoadingDialog(activity);
        byDefault.show();
        assertEquals(activity.getString(R.string.loading_text),
                ((TextView) byDefault.findViewById(R.id.tipTextView)).getText().toString());
    }

    @Test
    public void menuItemTapReportsPositionAndCloses() {
        final List<Integer> clicked = new ArrayList<>();
        MenuDialog dialog = new MenuDialog(activity, "操作", Arrays.asList("拨打", "短信", "微信"),
                new MenuDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        clicked.add(position);
                    }
                });
        dialog.show();
        assertEquals("操作", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.cm_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Robolectric's ListView has no child views until populateItems, so getChildAt(1) would be
        // null without this call.
        shadowOf(list).populateItems();
        assertEquals("短信", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item1)).getText().toString());
        // Tapping the third item hands position 2 to the listener unchanged, and the dialog
        // dismisses itself afterwards.
        shadowOf(list).performItemClick(2);
        assertEquals(Arrays.asList(2), clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeRowReportsCancel() {
        // A one-element array lets the anonymous listener record the call from inside.
        final boolean[] cancelled = {false};
        // The item listener is null, and only the cancel listener matters for a tap on the
        // ly_close row.
        MenuDialog dialog = new MenuDialog(activity, "操作", Arrays.asList("拨打"), null,
                new MenuDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        cancelled[0] = true;
                    }
                });
        dialog.show();
        dialog.findViewById(R.id.ly_close).performClick();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }
}
