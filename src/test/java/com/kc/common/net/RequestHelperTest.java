/*
 * Checks RequestHelper.post and postFile against the test server's talk API. The collect listener
 * appends each success body to answers in arrival order, and waitForAnswers polls until the list
 * holds the expected count. A failed request must show the server's message as a toast and never
 * reach onSuccess.
 */
package com.kc.common.net;

import android.widget.TextView;

import com.kc.common.R;
import com.kc.common.util.WebConfig;
import com.kc.testing.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestHelperTest extends ServerTest {
    private final List<String> answers = new ArrayList<>();
    /**
     * Only onSuccess is overridden, so answers grows by one entry per successful request and stays
     * empty on failure.
     */
    private final RequestHelper.OnResponseListener collect = new RequestHelper.OnResponseListener() {
        @Override
        public void onSuccess(String result) {
            answers.add(result);
        }
    };

    /**
     * Every call sends the same serial number and customer id, and k picks the action, so the
     * replies can be checked against SN-T1.
     */
    private Map<String, String> talk(String k) {
        Map<String, String> params = new HashMap<>();
        params.put("k", k);
        params.put("talk_serialnumber", "SN-T1");
        params.put("customer_id", "1001");
        return params;
    }

    private void waitForAnswers(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so the wait ends only when precisely that many
                // bodies have arrived, not when more have.
                return answers.size() == count;
            }
        });
    }

    @Test
    public void successHandsOnTheBodyAndFilesAreUploaded() throws Exception {
        String url = WebConfig.getWebHost(app) + ChatRecordApi.get().talk_api;
        RequestHelper.post(app, url, false, talk("start"), collect);
        waitForAnswers(1);
        assertEquals("SN-T1", new JSONObject(answers.get(0)).getJSONObject("data").getString("talk_serialnumber"));

        // A three-byte file in the cache dir is uploaded, and the server's reply reports it as one
        // file in data.files.
        File file = new File(app.getCacheDir(), "part1.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        RequestHelper.postFile(app, url, false, talk("upload"), file, collect);
        waitForAnswers(2);
        assertEquals(1, new JSONObject(answers.get(1)).getJSONObject("data").getInt("files"));
    }

    @Test
    public void failureShowsMsgAndDoesNotCallBack() throws Exception {
        // The server answers "stop" with an error naming SN-T1, and RequestHelper shows that text
        // in the textview of its toast layout.
        RequestHelper.post(app, WebConfig.getWebHost(app) + ChatRecordApi.get().talk_api, false, talk("stop"), collect);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The request is asynchronous, so the test polls until some toast exists before it
                // reads it.
                return ShadowToast.getLatestToast() != null;
            }
        });
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview);
        assertEquals("没有这个面访: SN-T1", text.getText().toString());
        assertTrue(answers.isEmpty());
    }
}
