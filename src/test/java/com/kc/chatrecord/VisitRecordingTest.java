/*
 * Checks face-to-face visit recording. Starting a visit registers one talk on the test server
 * under a serial made of the phone number and 14 digits. RecordService writes numbered mp3
 * segments under the external cache's record folder. Each finished segment is uploaded with its
 * time, length and flags, and is then deleted locally. Other tests stop the visit, interrupt it
 * with a phone call, or reopen the screen, and expect the same talk and serial to continue. Tests
 * that pass 2 to nextService expect a segment switch soon, while those that pass 60 only look at
 * the first segment.
 */
package com.kc.chatrecord;

import android.app.Notification;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kc.chatrecord.record.RecordService;
import com.kc.chatrecord.util.RecordTimeHelper;
import com.kc.common.entry.ChatRecordBean;
import com.kc.common.util.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisitRecordingTest extends VisitTestBase {

    /**
     * Asserts that the server holds exactly one talk. This is how the pause and resume tests prove
     * that no second visit was registered.
     */
    private JsonObject talk() {
        assertEquals(1, server.talks().size());
        return server.talks().get(0);
    }

    /**
     * Segment files are named talk_<serial>_<index>_T.mp3, with a three-digit index such as "001".
     */
    private File recording(String serial, String index) {
        return new File(app.getExternalCacheDir(), "record/talk_" + serial + "_" + index + "_T.mp3");
    }

    /** Waits until the server holds n files of the visit and returns the last. */
    private JsonObject uploaded(final int n) throws Exception {
        // n is one-based: the wait ends when the files array has exactly n entries, and the entry
        // at n - 1 is returned.
        waitRunning(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return talk().getAsJsonArray("files").size() == n;
            }
        });
        JsonArray files = talk().getAsJsonArray("files");
        return files.get(n - 1).getAsJsonObject();
    }

    private void waitDeleted(final File file) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !file.exists();
            }
        });
    }

    @Test
    public void longPressInThePanelStartsTheVisitAndRecords() throws Exception {
        open(ZHANG_WEI);
        nextService(60);
        assertEquals("开始\n面访", text(swipeDown(), R.id.tv_status));
        final String serial = startVisit();
        assertTrue(serial, serial.matches("17866453392_\\d{14}"));
        assertEquals(serial, talk().get("talk_serialnumber").getAsString());
        assertEquals("1001", talk().get("customer_id").getAsString());
        assertEquals("结束\n面访", text(swipeDown(), R.id.tv_status));
        assertEquals("向下滑动即可停止面访或需求帮助", text(R.id.tv_tips));
        // Waits until the first segment grows past 44 bytes, the same lower bound the upload test
        // puts on an uploaded size.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recording(serial, "001").length() > 44;
            }
        });

        // the customer can't be changed while the visit runs
        menu(R.id.tv_left);
        pick("选择云桌面");
        assertEquals("请先结束面访再选择云桌面", toast());
        // Nothing is started, because the picker is refused while recording.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachSegmentIsKeptUploadedWithItsTimeAndLengthThenDeleted() throws Exception {
        open(ZHANG_WEI);
        nextService(2);
        String serial = startVisit();
        JsonObject file = uploaded(1);
        assertEquals(recording(serial, "001").getName(), file.get("filename").getAsString());
        // The local time row is keyed by file name, and its time and duration must match the
        // uploaded filetime and filesecs exactly.
        ChatRecordBean row = RecordTimeHelper.getChatRecordBean(app, recording(serial, "001").getName());
        assertEquals(row.getTime(), file.get("filetime").getAsString());
        assertTrue(row.getTime().matches("\\d{14}"));
        assertEquals(String.valueOf(row.getDuration()), file.get("filesecs").getAsString());
        assertTrue(row.getDuration() >= 1);
        assertEquals("0", file.get("file_important").getAsString());
        assertEquals("0", file.get("file_help").getAsString());
        assertTrue(file.get("size").getAsInt() > 44);
        // Only the uploaded segment is deleted; segment 002 is already being written.
        waitDeleted(recording(serial, "001"));
        assertTrue(recording(serial, "002").exists());

        // The timer reads 00:00:ss and has moved off zero. The panel and the foreground
        // notification must show the same string.
        String shown = text(R.id.tv_time);
        assertTrue(shown, shown.matches("00:00:\\d\\d") && !shown.equals("00:00:00"));
        assertEquals(shown, text(swipeDown(), R.id.tv_time));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("正在面访录音 " + shown, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void importantAndHelpReachTheServerWithTheirSegment() throws Exception {
        open(ZHANG_WEI);
        nextService(2);
        startVisit();
        View panel = swipeDown();
        // Both flags apply to the segment being recorded, so the first uploaded segment carries
        // "1" for each.
        panel.findViewById(R.id.tv_flag).performClick();
        assertEquals("标记重要成功", toast());
        panel.findViewById(R.id.tv_help).performClick();
        assertEquals("请求帮助成功", toast());
        JsonObject file = uploaded(1);
        assertTrue(file.get("filename").getAsString().endsWith("_001_T.mp3"));
        assertEquals("1", file.get("file_important").getAsString());
        assertEquals("1", file.get("file_help").getAsString());
    }

    @Test
    public void stoppingAfterTheConfirmTellsTheServerUploadsTheRestAndResets() throws Exception {
        open(ZHANG_WEI);
        nextService(60);
        String serial = startVisit();
        View panel = swipeDown();
        // Tapping the status while recording asks for confirmation instead of stopping at once.
        panel.findViewById(R.id.tv_status).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定结束本次面访吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // is_start_record turning false marks the stop as complete. The checks after it depend on
        // that: the stoptime is sent, the status text resets, userinfo is cleared and record_id is
        // 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SPUtils.get("is_start_record", true).equals(false);
            }
        });
        assertFalse(talk().get("stoptime").getAsString().isEmpty());
        assertEquals("本次面访成功结束", toast());
        assertEquals("开始\n面访", text(panel, R.id.tv_status));
        assertEquals("向下滑可开始面访自动记录", text(R.id.tv_tips));
        assertEquals("", SPUtils.get("userinfo", "x"));
        assertEquals(1, SPUtils.get("record_id", 0));

        // The last open segment is uploaded and deleted only after the service has been destroyed.
        destroyUnboundService();
        assertEquals(recording(serial, "001").getName(), uploaded(1).get("filename").getAsString());
        waitDeleted(recording(serial, "001"));
    }

    @Test
    public void aPhoneCallPausesAndTheVisitGoesOnUnderItsSerial() throws Exception {
        open(ZHANG_WEI);
        nextService(60);
        // The visit is started from the refresh menu, so the serial is read from the preference
        // rather than returned by startVisit.
        menu(R.id.tv_refresh);
        pick("开始面访");
        waitRecording();
        String serial = (String) SPUtils.get("serialnumber", "");

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call, followed by destroying the service, ends the current segment, which is
        // then uploaded and removed.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        destroyUnboundService();
        uploaded(1);
        waitDeleted(recording(serial, "001"));

        nextService(60);
        // When the call goes idle, recording resumes under the same serial. Segment numbering
        // starts again at 001, so that file exists once more.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        waitRecording();
        assertTrue(recording(serial, "001").exists());
        assertEquals("结束\n面访", text(swipeDown(), R.id.tv_status));
        assertEquals(serial, talk().get("talk_serialnumber").getAsString());
    }

    @Test
    public void aVisitLeftRunningGoesOnWhenTheScreenOpensAgain() throws Exception {
        open(ZHANG_WEI);
        nextService(60);
        String serial = startVisit();
        // The screen is torn down while the visit runs. After it is opened with no customer, the
        // stored customer and serial are restored and recording continues.
        controller.pause().stop().destroy();
        destroyUnboundService();
        uploaded(1);
        waitDeleted(recording(serial, "001"));

        nextService(60);
        open(null);
        waitRecording();
        assertEquals("张伟", text(R.id.tx_name));
        assertEquals("结束\n面访", text(swipeDown(), R.id.tv_status));
        assertTrue(recording(serial, "001").exists());
        assertEquals(serial, SPUtils.get("serialnumber", ""));
    }

    @Test
    public void aCallDuringTheSegmentSwitchLeavesNoRecorderBehind() throws Exception {
        open(ZHANG_WEI);
        nextService(2);
        String serial = startVisit();
        // The private mp3Recorder field is read through reflection; it is null in the gap between
        // two segments.
        final Field recorder = RecordService.class.getDeclaredField("mp3Recorder");
        recorder.setAccessible(true);
        // the first segment has stopped; the next one starts half a second later
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return recorder.get(service.get()) == null;
            }
        });
        // The call arrives in that gap. After one idle second, longer than the half-second delay,
        // no segment 002 may exist.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        destroyUnboundService();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(recording(serial, "002").exists());
    }

    @Test
    public void aVisitsSecondsAreCountedOnOneOpenDatabase() {
        String name = "talk_S1_001_T.mp3";
        // The row is created once under serial S1, and each updateDuration call adds one second to
        // it, so 60 calls give a duration of 60.
        RecordTimeHelper.insertTime(app, "S1", name, "20240101120000");
        // Open file descriptors are counted under /proc/self/fd. The 60 updates may leave fewer
        // than 10 extra open, so each call must not keep a new database handle open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 60; i++) {
            RecordTimeHelper.updateDuration(app, name);
        }
        assertEquals(60L, (long) RecordTimeHelper.getChatRecordBean(app, name).getDuration());
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
