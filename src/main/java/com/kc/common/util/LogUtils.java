/*
 * Logs to Logcat and appends error-level and other non-debug lines to a text file on external
 * storage. e and d are the public entry points. log prints and, for every level except 'd', passes
 * the message through writeLogtoFile to saveToSDCard. That method opens the cached file lazily in
 * append mode. myLogFile is shared state: it is cleared after any write error and after delFile,
 * so the next write looks the file up again.
 */
package com.kc.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 可以输出调试信息到本地文件
 */
public class LogUtils {

    private static String tag = "mylog";//默认tag

    /**
     * Only e() checks this flag, and delFile refuses to run while it is true.
     */
    public static boolean isDebug = true;//上线之后，可设置为不执行，屏蔽控制台打印
    /**
     * 本地日志路径
     */
    private static String logFileAbsolutePath = Environment.getExternalStorageDirectory() + "/moqu_log/myLog";//本地路径。
    /**
     * Cached file handle, created on the first write; null means it must be looked up again.
     */
    private static File myLogFile;//myLog 文件。可用于删除

    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Defaults to false, so d() prints nothing until this is set.
     */
    public static boolean isBug;

    /**
     * 打印调试信息
     *
     * @param logText
     */
    public static void d(String logText) {
        if (isBug)
            Log.d(tag, logText);
    }

    /**
     * 打印 错误信息
     *
     * @param logText
     */
    public static void e(String logText) {
        if (isDebug)
            log(tag, logText, 'e');
    }

    /**
     * 私有log方法
     *
     * @param tag  程序tag
     * @param msg  log日志
     * @param type log类型
     */
    private static void log(String tag, String msg, char type) {
        // A null tag or message is dropped before printing or writing.
        if (msg == null || tag == null) return;
        if ('e' == type) {//错误信息
            Log.e(tag, msg);
        } else if ('w' == type)
            Log.w(tag, msg);
        else if ('d' == type) {
            //调试信息不写入文件
            Log.d(tag, msg);
            // Debug lines return here, so only 'e', 'w', 'i' and the verbose fallback reach the
            // file.
            return;
        } else if ('i' == type)
            Log.i(tag, msg);
        else
            Log.v(tag, msg);
        /**
         * 写log到本地
         */
        writeLogtoFile(String.valueOf(type), " ", msg);
    }

    /**
     * 保存log到文件
     *
     * @param level     日志等级
     * @param className 日志tag
     * @param log       日志内容
     */
    private static synchronized void writeLogtoFile(String level, String className, String log) {
        /**
         * 将log写入文件
         */
        String needWriteMessage = "时间 :  " + level + "  TAG :  " + className + "  : -----> " + log;
        // The written line looks like "时间 :  e  TAG :     : -----> msg"; log passes a single space
        // as className.
        saveToSDCard(needWriteMessage);
    }


    static StringBuffer logBuffer;

    public static void saveToSDCard(String needWriteMessage) {
        OutputStream outStream = null;
        try {
            if (myLogFile == null) {
                if (logFileAbsolutePath != null) {
                    myLogFile = getFileObject(logFileAbsolutePath);//创建日志文件
                } else {
                    return;
                }
            }
            // The true flag opens in append mode, so earlier entries are kept.
            outStream = new FileOutputStream(myLogFile, true);
            logBuffer = new StringBuffer();
            // Each entry starts with a newline, so the file begins with a blank line and entries
            // never run together.
            logBuffer.append("\n");
            logBuffer.append(needWriteMessage);
            outStream.write(logBuffer.toString().getBytes());//写数据
            logBuffer = null;
            outStream.flush();//提交数据
            // The finally block calls closeAble too, which covers the case where write or flush
            // throws before this line.
            outStream.close();
        } catch (Exception e) {
            //出错后下次重新获取日志文件
            myLogFile = null;
        } finally {
            //关闭流
            closeAble(outStream);
        }
    }

    /**
     * 保存异常到文件，null 不写
     */
    public static void saveToSDCard(Throwable throwable) {
        if (throwable == null) return;
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        // The full stack trace text is written as one entry with no level or tag prefix.
        saveToSDCard(writer.toString());
    }

    /**
     * 备注 用于关闭流
     *
     * @param closeable
     */
    static void closeAble(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean delete;

    /**
     * 调用此方法之后，会删除本地日志文件
     */
    public static void delFile() {
        if (isDebug) return;//如果调试模式删除无效。
        try {
            //删除本地文件
            myLogFile = getFileObject(logFileAbsolutePath);
            if (myLogFile.exists())
                delete = myLogFile.delete();
            Log.e("test AAA", "delFile:  " + delete);
        } catch (IOException e) {
            e.printStackTrace();
            e("del file error ");
        } finally {
            // Clearing the cache makes the next saveToSDCard create a fresh file.
            myLogFile = null;
        }
    }

    /**
     * 作用   创建日志文件
     *
     * @param fileAbsolutePath
     * @return
     */
    private static File getFileObject(String fileAbsolutePath) throws IOException {

        //1,创建文件
        return createEmptyNewFile(fileAbsolutePath);
    }

    /**
     * 如果文件不存在，则建立一个新文件
     *
     * @param fileAbsolutePath
     */

    private static File createEmptyNewFile(String fileAbsolutePath) {
        File file = new File(fileAbsolutePath);
        File dir = file.getParentFile();
        try {
            // mkdirs creates any missing parent folders. Failures are only printed, so a File is
            // always returned even when it could not be created.
            dir.mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * 获取当前时间的long值 单位-毫秒
     *
     * @return
     */
    public static long getNowLong() {
        // Milliseconds since the epoch, not the seconds used by DateUtils.
        return new Date().getTime();
    }
}
