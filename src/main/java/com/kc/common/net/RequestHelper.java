package com.kc.common.net;

import android.app.Dialog;
import android.content.Context;

import com.kc.common.util.ToastUtil;
import com.kc.common.widget.LoadingDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Posts a form to the server. A body with success:true goes to the listener; with success:false its
 * msg is shown as a red toast and the listener is not called.
 */
public class RequestHelper {

    public interface OnResponseListener {
        void onSuccess(String result) throws JSONException;
    }

    public static void post(Context context, String url, boolean showLoading, Map<String, String> params, OnResponseListener listener) {
        execute(context, OkGo.<String>post(url).tag(context).params(params), showLoading, listener);
    }

    /**
     * The file goes as the multipart part "file".
     */
    public static void postFile(Context context, String url, boolean showLoading, Map<String, String> params, File file, OnResponseListener listener) {
        execute(context, OkGo.<String>post(url).tag(context).params(params).params("file", file), showLoading, listener);
    }

    private static void execute(final Context context, PostRequest<String> request, boolean showLoading, final OnResponseListener listener) {
        final Dialog dialog = showLoading ? LoadingDialog.createLoadingDialog(context) : null;
        if (dialog != null) {
            dialog.show();
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                try {
                    JSONObject object = new JSONObject(body);
                    if (object.getBoolean("success")) {
                        listener.onSuccess(body);
                    } else {
                        ToastUtil.showToastRED(context, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toastError(context, e, "数据解析出错:");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.toastNetError(context, response, "网络请求出错:");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
