/*
 * Checks that ToastUtil's toasts put the message in the textview of their custom layout, with a
 * different background for error, success and warning. latest reads the most recent toast, so each
 * check must follow the toast it is about.
 */
package com.kc.common.util;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

import com.kc.common.R;
import com.lzy.okgo.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private TextView latest() {
        Toast toast = ShadowToast.getLatestToast();
        return (TextView) toast.getView().findViewById(R.id.textview);
    }

    /**
     * Each getDrawable call returns a new Drawable, but drawables loaded from the same resource
     * share a ConstantState, so comparing those checks which resource the background came from.
     */
    private void assertBackground(int drawable) {
        Drawable expected = app.getDrawable(drawable);
        assertEquals(expected.getConstantState(), latest().getBackground().getConstantState());
    }

    @Test
    public void eachTypeHasItsColour() {
        ToastUtil.showToastRED(app, "出错了");
        assertEquals("出错了", latest().getText().toString());
        assertBackground(R.drawable.red_and_shadow);
        ToastUtil.showToastGREEN(app, "成功");
        assertBackground(R.drawable.green_and_shadow);
        ToastUtil.showToastWarn(app, "注意");
        assertBackground(R.drawable.toast_yellow);
    }

    @Test
    public void netErrorShowsMessageAndException() {
        // The response has no body and carries an IOException. The toast text is the prefix
        // followed by the exception's message, so "网络出错:" plus "timeout".
        Response<String> response = new Response<>(null, new IOException("timeout"));
        ToastUtil.toastNetError(app, response, "网络出错:");
        assertEquals("网络出错:timeout", latest().getText().toString());
        assertBackground(R.drawable.red_and_shadow);
    }
}
