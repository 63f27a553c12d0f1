/*
 * Names each MP3 file "talk_<serial>_<index>_T.mp3", taking the index from the stored record_id.
 * In startRecord, a one-second timer counts recordTime and stores the current file's duration. On
 * the main-thread handler, the same timer refreshes the listener text and the foreground
 * notification. On each multiple of segmentSeconds it swaps files through continueRecord.
 * RecordTimeHelper keeps each file's start time and duration, which are read back when the file is
 * handed to the listener. setSerialNumber and setListener must be called before startRecord,
 * because file names and every tick depend on them.
 */
package com.kc.chatrecord.record;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;
import com.kc.chatrecord.BaseApplication;
import com.kc.chatrecord.util.RecordHelper;
import com.kc.chatrecord.util.RecordTimeHelper;
import com.kc.common.entry.ChatRecordBean;
import com.kc.common.util.DateUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound service that records MP3 in segments of segmentSeconds seconds. Each finished segment goes to the
 * listener for upload when the next one starts. Any remaining files for serialNumber are handed
 * over in onDestroy.
 */
public class RecordService extends Service {
    private String serialNumber;
    private Map<String, String> recordTimeMap;
    private Timer updateNotifyTimer;

    /**
     * Same formatting as the tick count elsewhere: 125000 ms gives "00:02:05".
     */
    public String getRecordTime() {
        int time = (int) recordTime / 1000;
        String formatTime = new DecimalFormat("00").format(time / 3600);
        formatTime += ":" + new DecimalFormat("00").format((time % 3600) / 60);
        formatTime += ":" + new DecimalFormat("00").format(time % 60);
        return formatTime;
    }

    private long recordTime = 0L;
    private MP3Recorder mp3Recorder;
    private FrontNotificationHelper mNotifyHelper;
    private String currentNumber;
    /**
     * With the default of 60, segments switch at 60 s, 120 s and so on of total elapsed time.
     */
    private int segmentSeconds = 60;  //分段时长(秒)
    private String mCurrentFileName;
    private String RECORD_PATH;
    private Handler mHandler;
    private RecordHelper.OnRecordStateChangeLisener listener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("service", "oncreate");
        RECORD_PATH = getExternalCacheDir().getPath() + "/record";
        mNotifyHelper = FrontNotificationHelper.getIstance(this);
        // Created on the thread that runs onCreate, which is the service's main thread, so work
        // posted here runs there rather than on the timer thread.
        mHandler = new Handler();
        File file = new File(RECORD_PATH);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * Example: serial "S" and record_id 7 give RECORD_PATH + "/talk_S_007_T.mp3". The result
     * changes as soon as record_id changes.
     */
    public String genFileName() {
        return RECORD_PATH + "/talk_" + serialNumber + "_" + getRecordIndex() + "_T.mp3";
    }

    /**
     * Returns the same name without the folder; the flag is not read.
     */
    public String genFileName(boolean isUpdate) {
        return "talk_" + serialNumber + "_" + getRecordIndex() + "_T.mp3";
    }

    /**
     * Pads to three digits: 7 gives "007", 42 gives "042", and 123 or more is used as is.
     */
    private String getRecordIndex() {
        int index = (Integer) SPUtils.get("record_id", 1);
        if (index < 10) {
            return "00" + index;
        } else if (index >= 10 && index < 100) {
            return "0" + index;
        } else {
            return "" + index;
        }
    }

    private void startForegroundNotification() {
        Log.e("service", "startForeground service");
        // Called on every tick with the same id, so the single notification is refreshed with the
        // elapsed time.
        startForeground(1, mNotifyHelper.getNotification(getRecordTime()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("service", "ondestory");
        // Stopping first closes the current segment before the remaining files are collected for
        // upload.
        if (mp3Recorder != null && mp3Recorder.isRecording())
            mp3Recorder.stop();
        upLoadExeitsRecord();
        releaseTimer();
        // Drops a pending segment switch, which would start a recorder nobody stops.
        mHandler.removeCallbacksAndMessages(null);
        stopForeground(true);
    }

    private void releaseTimer() {
        if (updateNotifyTimer != null) {
            updateNotifyTimer.cancel();
            updateNotifyTimer = null;
        }
    }

    /**
     * The start time is stored before recording begins, so later duration updates and the upload
     * find this file's entry. The first timer tick runs at once, which makes recordTime 1000 right
     * after it.
     */
    public void startRecord() {
        File file = new File(genFileName());
        mCurrentFileName = file.getName();
        RecordTimeHelper.insertTime(this, serialNumber,
                file.getName(), DateUtils.dateToString(System.currentTimeMillis(),
                        "yyyyMMddHHmmss"));
        mp3Recorder = new MP3Recorder(file);
        if (!mp3Recorder.isRecording()) {
            try {
                mp3Recorder.start();
                updateNotifyTimer = new Timer();
                updateNotifyTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTime = recordTime + 1000;
                        // start a new segment every segmentSeconds seconds
                        if (recordTime / 1000 % segmentSeconds == 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    continueRecord();
                                }
                            });
                        } else {
                            RecordTimeHelper.updateDuration(RecordService.this, mCurrentFileName);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // listener is read on every tick, so it has to stay non-null while
                                // the timer runs.
                                listener.onStatusChange(DateUtils.formatSeconds(recordTime / 1000));
                                startForegroundNotification();
                            }
                        });
                    }
                }, 0, 1000);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("service", "开启录音出错" + e.getMessage());
                ToastUtil.showToastRED(BaseApplication.context, "开启录音出错");
            }
        }
    }

    /**
     * Hands over the file for the current record_id, with zero or empty values when no stored
     * entry exists.
     */
    private void upLoadRecord() {
        String name = genFileName();
        File recordFile = new File(name);
        if (recordFile.exists()) {
            ChatRecordBean chatRecordBean = RecordTimeHelper.getChatRecordBean(this,
                    recordFile.getName());
            long duration = 0;
            String startTime = "";
            int important = 0;
            int help = 0;
            if (chatRecordBean != null) {
                duration = chatRecordBean.getDuration();
                startTime = chatRecordBean.getTime();
                important = chatRecordBean.getImportant();
                help = chatRecordBean.getHelp();
            }
            listener.onUploadFile(recordFile, startTime, duration, important, help);
        }
    }

    /**
     * Sends every .mp3 in the folder whose name contains serialNumber, each with its stored
     * metadata. When none match, all stored time entries are cleared.
     */
    private void upLoadExeitsRecord() {
        File dir = new File(RECORD_PATH);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.getName().contains(serialNumber) && file.getName().endsWith(".mp3"))
                    return true;
                else
                    return false;
            }
        });
        if (files.length == 0) {
            //如果没有音频记录者清空缓存
            RecordTimeHelper.deleteAll(this);
        }
        for (int i = 0; i < files.length; i++) {
            long duration = 0;
            String startTime = "";
            int important = 0;
            int help = 0;
            File f = files[i];
            ChatRecordBean chatRecordBean = RecordTimeHelper.getChatRecordBean(this,
                    f.getName());
            if (chatRecordBean != null) {
                duration = chatRecordBean.getDuration();
                startTime = chatRecordBean.getTime();
                important = chatRecordBean.getImportant();
                help = chatRecordBean.getHelp();
            }
            listener.onUploadFile(f, startTime, duration, important, help);
        }
    }

    /**
     * Stops the segment, then waits 500 ms before touching its file. Inside the delayed step, the
     * upload runs while genFileName still names the finished file, and only then is record_id
     * incremented. For example, talk_S_007 is uploaded and then talk_S_008 starts.
     */
    private void continueRecord() {
        Log.e("service", "继续录音");
        mp3Recorder.stop();
        mp3Recorder = null;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upLoadRecord();
                //递增音频id
                SPUtils.put("record_id", (Integer) SPUtils.get("record_id", 1) + 1);

                File file = new File(genFileName());
                mCurrentFileName = file.getName();
                RecordTimeHelper.insertTime(RecordService.this, serialNumber,
                        file.getName(), DateUtils.dateToString(System.currentTimeMillis(),
                                "yyyyMMddHHmmss"));
                mp3Recorder = new MP3Recorder(file);
                try {
                    mp3Recorder.start();
                } catch (IOException e) {
                    Log.e("service", "开启录音出错");
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    public void setNumber(String number) {
        this.currentNumber = number;
    }

    public void setSerialNumber(String serial) {
        this.serialNumber = serial;
    }

    public void setListener(RecordHelper.OnRecordStateChangeLisener listener) {
        this.listener = listener;
    }
}
