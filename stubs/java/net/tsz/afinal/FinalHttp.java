// Stand-in for afinal (net.tsz.afinal): downloads a url to a target path through OkHttp. onStart,
// then onSuccess with the written file or onFailure, run on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * This returns nothing, where afinal's download returns an HttpHandler that can stop the
     * transfer. There is no resume overload, and no onLoading progress is ever reported.
     */
    public void download(String url, final String target, final AjaxCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            failure(handler, callBack, e, 0);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(handler, callBack, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failure(handler, callBack,
                                new IOException("HTTP " + response.code() + " " + response.message()),
                                response.code());
                        return;
                    }
                    final File file = new File(target);
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    failure(handler, callBack, e, 0);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void failure(Handler handler, final AjaxCallBack<File> callBack, final Throwable t,
                                final int errorNo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, t.getMessage());
            }
        });
    }
}
