/*
 * Lazily created singleton that records AMR-NB from the microphone into a "record" folder of the
 * external cache. Each file is named "<record_id>_<millis>.amr" from the stored record_id.
 * startRecord opens a new file on every call, so pausing and starting again leaves several files
 * with the same record_id prefix; cancelRecord ends the session by advancing record_id. A
 * one-second timer adds to recordTime only while started, and getRecordTime formats that total.
 * The listener, if set, hears about start, error, pause and finish.
 */
package com.kc.chatrecord.record;

import android.media.MediaRecorder;
import android.util.Log;

import com.kc.chatrecord.BaseApplication;
import com.kc.common.util.SPUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

class AudioRecordUtil {
    private static AudioRecordUtil ourInstance;
    private MediaRecorder mRecorder;
    /**
     * Resolved when the singleton is constructed, so BaseApplication.context must already be set
     * by then.
     */
    private final String RECORD_PATH = BaseApplication.context.getExternalCacheDir().
            getPath() + "/record";

    private Timer mTimer;

    public final static int STATES_RELEASE = 0;
    public final static int STATES_START = 1;
    public final static int STATES_PAUSE = 2;

    private int mRecordStatus = STATES_RELEASE;

    public static AudioRecordUtil getInstance() {
        if (ourInstance == null) {
            ourInstance = new AudioRecordUtil();
        }
        return ourInstance;
    }

    private AudioRecordUtil() {

    }

    public void startRecord() {
        Log.e("record", "start record,status=" + mRecordStatus);
        // A recorder still running is stopped and released before the new one takes the microphone.
        if (mRecordStatus == STATES_START) {
            mRecorder.stop();
            mRecorder.release();
        }
        // initRecorder builds a fresh recorder and output file on every call, which is what gives
        // each resume its own file.
        initRecorder();
        try {
            mRecorder.prepare();
            mRecorder.start();
            mRecordStatus = STATES_START;
            // Any timer left from an earlier start is cancelled, so only one counter ticks.
            // recordTime is not reset here, so the count carries on across pause and resume.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // While paused the task still runs but adds nothing, which freezes the elapsed
                    // time.
                    if (mRecordStatus == STATES_START)
                        recordTime = recordTime + 1000;
                }
            }, 0, 1000);
            SPUtils.put("is_start_record", true);
            if (mOnRecordListener != null)
                mOnRecordListener.onStart();
        } catch (IOException e) {
            e.printStackTrace();
            if (mOnRecordListener != null)
                mOnRecordListener.onError(e);
        }
    }

    /**
     * Acts only while started. The timer, recordTime and record_id are left untouched, so the next
     * startRecord continues the same session under the same prefix.
     */
    public void pauseRecord() {
        Log.e("record", "pause record,status=" + mRecordStatus);
        if (mRecordStatus == STATES_START) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            mRecordStatus = STATES_PAUSE;
            if (mOnRecordListener != null) {
                mOnRecordListener.onPause();
            }
        }
    }

    /**
     * Acts only while started, so cancelling during a pause does nothing. It zeroes recordTime,
     * moves record_id on so the next session gets a new prefix, and clears the is_start_record
     * flag.
     */
    public void cancelRecord() {
        Log.e("record", "cancel record,status=" + mRecordStatus);
        if (mRecordStatus == STATES_START) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            recordTime = 0;
            //递增音频id
            SPUtils.put("record_id", (Integer) SPUtils.get("record_id", 1) + 1).apply();
            SPUtils.put("is_start_record", false).apply();

            mTimer.cancel();
            mTimer = null;

            mRecordStatus = STATES_RELEASE;
            if (mOnRecordListener != null) {
                mOnRecordListener.onFinish();
            }
        }
    }

    /**
     * Gathers the files whose names begin with "<recordId>_". A single match is renamed to the
     * text after the first underscore, so "3_12345.amr" becomes "12345.amr". Several matches are
     * appended, in listing order, into a file named after the first listed part, and then deleted.
     */
    private void sloveRecordFile(final int recordId) {
        final File recordDir = new File(RECORD_PATH);
        final File[] audios = recordDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().startsWith(recordId + "_")) {
                    return true;
                }
                return false;
            }
        });
        if (audios.length == 1) {
            File f = audios[0];
            f.renameTo(new File(recordDir.getPath() + "/" + f.getName().split("_")[1]));
        } else {
            final File newRecordFile = new File(recordDir.getPath() + "/" + audios[0].getName().split("_")[1]);
            FileOutputStream fos = null;
            for (int j = 0; j < audios.length; j++) {
                File f = audios[j];
                Log.e("record", audios.length + "");
                try {
                    // Each part is appended to the end of the combined file, so parts land in
                    // array order.
                    fos = new FileOutputStream(newRecordFile, true);//追加
                    FileInputStream fis = new FileInputStream(f);
                    byte[] bytes = new byte[fis.available()];
                    int len = bytes.length;
                    if (j == 0) {
                        while (fis.read(bytes) != -1) {
                            fos.write(bytes, 0, len);
                        }
                    } else {
                        // skip the 6-byte AMR header of every following part
                        while (fis.read(bytes) != -1) {
                            fos.write(bytes, 6, len - 6);
                        }
                    }
                    fos.flush();
                    fis.close();
                    System.out.println("合成文件长度：" + newRecordFile.length());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("record", "合并录音文件出错:" + e.getMessage());
                }
            }
            try {
                fos.close();
                //删除已经合并的文件
                deleteListRecord(audios);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only files that still exist are deleted.
     */
    private void deleteListRecord(File[] files) {
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.exists()) {
                f.delete();
            }
        }
    }

    private OnRecordListener mOnRecordListener;

    public void setOnRecordListener(OnRecordListener listener) {
        this.mOnRecordListener = listener;
    }

    interface OnRecordListener {
        void onStart();

        void onError(Exception e);

        void onFinish();

        void onPause();

        void onResume();
    }

    /**
     * MediaRecorder requires the source, then the output format, then the encoder, all before
     * prepare; this order follows that rule. The folder is created on demand.
     */
    private void initRecorder() {
        Log.e("record", "init record,status=" + mRecordStatus);
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        File recordDir = new File(RECORD_PATH);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        String nameWithTime = recordDir.getPath() + "/" + SPUtils.get("record_id",
                1) + "_" + System.currentTimeMillis() + ".amr";
        File filePath = new File(nameWithTime);
        //设置文件保存路径
        mRecorder.setOutputFile(filePath.getPath());
    }

    private long recordTime;

    /**
     * Splits whole seconds into two-digit hours, minutes and seconds: 3725000 ms is 3725 s, which
     * gives "01:02:05".
     */
    public String getRecordTime() {
        int time = (int) recordTime / 1000;
        String formatTime = new DecimalFormat("00").format(time / 3600);
        formatTime += ":" + new DecimalFormat("00").format((time % 3600) / 60);
        formatTime += ":" + new DecimalFormat("00").format(time % 60);
        return formatTime;
    }
}
