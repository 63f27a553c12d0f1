/*
 * Binds an Activity to RecordService and drives recording through it, passing state changes to an
 * OnRecordStateChangeLisener. A non-null recordService is the only marker of a session. It is set
 * when the bind connects and cleared on cancel or disconnect. The persisted is_start_record flag,
 * set on every start, lets continueRecord restart recording later.
 */
package com.kc.chatrecord.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.kc.chatrecord.record.RecordService;
import com.kc.common.util.SPUtils;

import java.io.File;

public class RecordHelper {
    OnRecordStateChangeLisener listener;
    RecordService recordService;
    ServiceConnection serviceConnection;
    Activity activity;

    public RecordHelper(Activity activity, OnRecordStateChangeLisener listener) {

        this.activity = activity;
        this.listener = listener;

    }

    /**
     * Unbinds only after the connection has delivered the service. The reference is cleared first,
     * so a second call does nothing.
     */
    public void cancelRecordService() {
        if (recordService != null) {
            recordService = null;
            activity.unbindService(serviceConnection);
        }
    }

    /**
     * Empty string while no service is connected; otherwise the service's genFileName(false)
     * result.
     */
    public String getCurrentRecordFile() {
        if (recordService != null) {
            return recordService.genFileName(false);
        } else {
            return "";
        }
    }


    /**
     * Reports a connected service, not whether the service is currently recording.
     */
    public boolean isRecording() {
        if (recordService != null) {
            return true;
        }
        return false;
    }

    /**
     * The first call binds with BIND_AUTO_CREATE, and all setup happens in onServiceConnected
     * after this method returns. Once connected, later calls only call startRecord again and
     * ignore both arguments.
     */
    public void startRecordService(String currentNumber, String serialNumber) {

        SPUtils.put("is_start_record", true);

        if (recordService == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {// 与远程服务连接时的回调
                    Log.e("main", "service connect");
                    //服务已经返回了最新的IBinder,更新我们的IBinder
                    recordService = ((RecordService.MyBinder) service).getService();
                    // Number, serial number and listener are set before startRecord, so they are
                    // in place when recording begins.
                    recordService.setNumber(currentNumber);
                    recordService.setSerialNumber(serialNumber);
                    recordService.setListener(listener);
                    recordService.startRecord();
                    listener.onStartRecord();

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {// 失去与远程服务连接的回调
                    Log.e("main", "service disConnect");
                    recordService = null;
                }
            };
            Intent intent = new Intent(activity, RecordService.class);
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            recordService.startRecord();
        }


    }

    /**
     * Acts only when the persisted flag is set; on a first start contiueRecord fires right away,
     * before the bind has connected.
     */
    public void continueRecord(String currentNumber, String serialNumber) {
        if ((boolean) SPUtils.get("is_start_record", false)) {
            startRecordService(currentNumber, serialNumber);
            listener.contiueRecord();
        }
    }

    public interface OnRecordStateChangeLisener {
        void onStartRecord();

        void contiueRecord();

        void onUploadFile(File file, String startTime, long duration, int isMarkerImportant, int isMarkerHelp);

        void onStatusChange(String status);
    }


}
