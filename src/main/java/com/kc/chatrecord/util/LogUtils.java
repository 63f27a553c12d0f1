/*
 * Static logging helper: d writes to logcat only while isBug is set, and e, while isDebug is set,
 * writes to logcat and also appends a line to a file under external storage. The file handle is
 * created on the first write and cached in myLogFile. A failed write or a delFile clears it, so
 * the next write recreates the directory and the file. Both flags are public and mutable, so
 * callers can switch output at run time.
 */
package com.kc.chatrecord.util;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class LogUtils {

    public static boolean isDebug = true;// 是否需要打印bug
    /**
     * Controls only d; isDebug controls e and also blocks delFile.
     */
    public static boolean isBug = false;
    private static String tag = "mylog";
    private static String logFileAbsolutePath = Environment.getExternalStorageDirectory()
            + "/moqu_log/myLog"; // log文件的地址
    private static File myLogFile;
    private static boolean deleteResult;
    static StringBuffer sb;

    private LogUtils() {
        /* Protect from instantiations */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void d(String msg) {
        if (isBug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            log(tag, msg, 'e');
        }
    }

    /**
     * A null tag or message is dropped silently. Every level except d is also written to the file.
     */
    private static void log(String tag, String msg, char level) {
        if (null == tag || null == msg) {
            return;
        }


        if (Boolean.valueOf(true)) {
            if ('e' == level) {
                Log.e(tag, msg);
            } else if ('w' == level) {
                Log.w(tag, msg);

            } else if ('d' == level) {
                // debug 级别只输出到 logcat，不写文件
                Log.d(tag, msg);
                return;
            } else if ('i' == level) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            writeLogtoFile(String.valueOf(level), " ", msg);

        }
    }

    /**
     * 打开日志文件并写入日志
     **/
    private static synchronized void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
        // For e("x") the line reads 时间 :  e  TAG :     : -----> x, because log passes the level
        // letter first and a single space as the tag.
        String needWriteMessage = "时间 :  " + mylogtype + "  TAG :  "
                + tag + "  : -----> " + text;

        saveToSDCard(needWriteMessage);
    }

    public static void saveToSDCard(String content) {
        OutputStream fileOutputStream = null;
        try {
            if (null == myLogFile) {
                if (null == logFileAbsolutePath) {
                    return;
                }
                myLogFile = getFileObject(logFileAbsolutePath);
            }
            fileOutputStream = new FileOutputStream(myLogFile, true);
            // A leading newline separates each entry from the previous one; the stream opens in
            // append mode, so entries accumulate across runs.
            sb = new StringBuffer();
            sb.append("\n");
            sb.append(content);
            fileOutputStream.write(sb.toString().getBytes());
            sb = null;
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            // 写入失败时下次重新创建日志文件
            myLogFile = null;
        } finally {
            closeAble(fileOutputStream);
        }
    }

    private static File getFileObject(String strFile) throws IOException {
        return createEmptyNewFile(strFile);
    }

    /**
     * createNewFile creates the file only when it is absent, so an existing log is kept; failures
     * are printed and the File is returned regardless.
     */
    private static File createEmptyNewFile(String strFileName) {
        File file = new File(strFileName);
        File p = file.getParentFile();
        try {
            p.mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Runs only when isDebug is false. getFileObject first makes sure the file exists, then it is
     * deleted, and myLogFile is cleared in finally so the next write recreates it.
     */
    public static void delFile() { // 删除日志文件
        if (isDebug) {
            return;
        }
        try {
            myLogFile = getFileObject(logFileAbsolutePath);
            if (myLogFile.exists())
                deleteResult = myLogFile.delete();
            Log.e("test AAA", "delFile:  " + deleteResult);
        } catch (IOException e) {
            e.printStackTrace();
            e("del file error ");
        } finally {
            myLogFile = null;
        }
    }

    /**
     * Null-tolerant close that prints an IOException instead of throwing it.
     */
    static void closeAble(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前的时间 ，先变成Date ，然后再变成long
     */
    public static long getNowLong() {
        return new Date().getTime();

    }
}
