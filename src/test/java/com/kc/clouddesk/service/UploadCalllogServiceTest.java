/*
 * Checks that the call-log upload service sends each new row of the device call log to the test
 * server exactly once, even though the service is started again and again. CallLogProvider fills
 * the call log. One service instance is created and then started several times with rising start
 * ids. After each start, runOnce requires the service to have stopped itself. serverCalls then
 * reads back what the server holds.
 */
package com.kc.clouddesk.service;

import android.provider.CallLog;

import com.kc.clouddesk.CallLogProvider;
import com.kc.clouddesk.Requests;
import com.kc.testing.ServerTest;
import com.lzy.okgo.OkGo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadCalllogServiceTest extends ServerTest {

    /** The server's call records with numbers starting 139111. */
    private JSONArray serverCalls() throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "/api/common/search?k=call&keyword=139111").build();
        // The query runs synchronously on OkGo's own OkHttp client and returns the "data" array of
        // the search reply, so its length is the number of matching records the server has stored.
        return new JSONObject(OkGo.getInstance().getOkHttpClient().newCall(request).execute().body().string()).getJSONArray("data");
    }

    /**
     * Each pass is one onStartCommand with a new startId. The service must finish the pass and
     * call stopSelf, so a service left running counts as a failure.
     */
    private void runOnce(ServiceController<UploadCalllogService> controller, int startId) throws Exception {
        controller.startCommand(0, startId);
        Requests.settle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void newCallLogRowsAreSentOnce() throws Exception {
        CallLogProvider callLog = CallLogProvider.install();
        long now = System.currentTimeMillis();
        callLog.add("13911112222", CallLog.Calls.INCOMING_TYPE, 65, now - 60000);
        callLog.add("13911113333", CallLog.Calls.OUTGOING_TYPE, 0, now - 30000);
        ServiceController<UploadCalllogService> controller = Robolectric.buildService(UploadCalllogService.class).create();

        // The first start finds two unsent rows, so the server ends up with two records.
        runOnce(controller, 1);
        JSONArray calls = serverCalls();
        assertEquals(calls.toString(), 2, calls.length());
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            // an outgoing call of 0 seconds went out as not connected (4)
            assertEquals(call.getString("phonenumber").equals("13911112222") ? "1/65" : "4/0",
                    call.getString("calltype") + "/" + call.getString("call_secs"));
        }

        // A second start with no new rows must leave the count at 2, which shows that rows already
        // sent are skipped.
        runOnce(controller, 2);
        assertEquals(2, serverCalls().length());

        // Only the row added after the last pass goes out, so the count goes from 2 to 3.
        callLog.add("13911114444", CallLog.Calls.MISSED_TYPE, 0, now);
        runOnce(controller, 3);
        assertEquals(3, serverCalls().length());
    }

    @Test
    public void aRefusedRowIsPassedAndANetworkErrorWaitsForTheNextStart() throws Exception {
        CallLogProvider callLog = CallLogProvider.install();
        long now = System.currentTimeMillis();
        callLog.add("", CallLog.Calls.INCOMING_TYPE, 10, now - 60000); // a withheld caller: the server refuses it
        callLog.add("13911112222", CallLog.Calls.INCOMING_TYPE, 65, now - 30000);
        ServiceController<UploadCalllogService> controller = Robolectric.buildService(UploadCalllogService.class).create();
        // The server refuses the row with the empty number, but the pass still sends the next row,
        // so exactly one record arrives.
        runOnce(controller, 1);
        assertEquals(1, serverCalls().length());

        // With the server down, start 2 fails to send the new row. The fresh server then receives
        // only that row on start 3. So the failed row is retried, while the rows handled before,
        // the refused one included, are not sent again.
        server.stop();
        callLog.add("13911113333", CallLog.Calls.INCOMING_TYPE, 20, now);
        runOnce(controller, 2);
        startServer(); // a new server that has none of these calls
        runOnce(controller, 3);
        JSONArray calls = serverCalls();
        assertEquals(calls.toString(), 1, calls.length());
        assertEquals("13911113333", calls.getJSONObject(0).getString("phonenumber"));
    }
}
