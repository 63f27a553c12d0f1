package com.kc.clouddesk.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.util.Log;

import com.kc.common.net.DeskApi;
import com.kc.common.util.LogUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.WebConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传通话记录：把系统通话记录里还没传过的（比上次传完的那条新的）逐条传到 DeskApi.SYS_CALL_RECORD，传完就停；
 * 服务器拒收的那条跳过，网络出错就停，下次再传。传到哪条记在 SP "upload_calllog_time"（通话记录的 date）。
 */
public class UploadCalllogService extends Service {
    public static final String TAG = "uploadcalllog";
    private static final String KEY_LAST_TIME = "upload_calllog_time";

    private final List<String[]> mRows = new ArrayList<>();
    private boolean isUploading = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isUploading) {
            isUploading = true;
            readCallLog();
            uploadNext();
        }
        return START_NOT_STICKY;
    }

    /**
     * 读出 date 在上次上传之后的通话：{号码, 类型, date, 时长}，从旧到新
     */
    private void readCallLog() {
        mRows.clear();
        try {
            String last = (String) SPUtils.get(KEY_LAST_TIME, "0");
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    CallLog.Calls.DATE + ">?", new String[]{last}, CallLog.Calls.DATE + " ASC");
            if (cursor == null)
                return;
            while (cursor.moveToNext()) {
                mRows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.saveToSDCard(e);
        }
    }

    private void uploadNext() {
        if (mRows.isEmpty()) {
            isUploading = false;
            stopSelf();
            return;
        }
        final String[] row = mRows.get(0);
        // 去电时长为 0 是未接通的去电（4）
        String type = "2".equals(row[1]) && "0".equals(row[3]) ? "4" : row[1];
        OkGo.<String>post(WebConfig.getWebHost(this) + DeskApi.SYS_CALL_RECORD)//
                .params("phonenumber", row[0])//
                .params("calltype", type)//
                .params("calltime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(row[2]))))//
                .params("call_secs", row[3])//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            if (!new JSONObject(response.body()).getBoolean("success")) {
                                Log.e(TAG, "上传通话记录失败:" + response.body());
                            }
                            SPUtils.put(KEY_LAST_TIME, row[2]);
                            mRows.remove(0);
                        } catch (Exception e) {
                            LogUtils.saveToSDCard(e);
                            mRows.clear();
                        }
                        uploadNext();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.saveToSDCard("上传通话记录出错=" + (response.getException() != null ? response.getException().getMessage() : ""));
                        mRows.clear();
                        uploadNext();
                    }
                });
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
