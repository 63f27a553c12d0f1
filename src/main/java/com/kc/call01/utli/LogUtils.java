/*
 * Logs to logcat and, through e, also appends each message to a file on external storage. d is
 * gated by isBug, which starts false, and e by isDebug, which starts true. The log file is
 * resolved lazily, created with its parent directories on first use, and resolved again after any
 * write failure.
 */
package com.kc.call01.utli;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class LogUtils {

	public static boolean isBug;
	private static String tag = "mylog";
	private static String logFileAbsolutePath =  Environment.getExternalStorageDirectory()+"/moqu_log/myLog";

	public static boolean isDebug = true;
	private LogUtils() {
		/* Protect from instantiations */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void d(String message) {
		if (isBug) {
			Log.d(tag, message);
		}		
	}

	public static void e(String message) {
		if (isDebug) {
			log(tag, message, 'e');
		}
	}

	/**
	 * Every level except 'd' goes to logcat and then to the file; the written line holds the level
	 * letter, a blank tag and the message.
	 */
	private static void log(String tag, String msg, char level) {

		if (msg == null || tag == null) {
			return;
		}
		if(Boolean.valueOf(true)) {
			if ('e' == level) {
				Log.e(tag, msg);
			} else if ('w' == level) {
				Log.w(tag, msg);
			} else if ('d' == level) {
				// debug level is not written to the file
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
	 * Synchronized on the class, so writes routed through here run one at a time and do not share
	 * sb concurrently.
	 */
	private synchronized static void writeLogtoFile(String level,
			String tag, String text) {
		text ="时间 :  " +	level +"  TAG :  " + tag +"  : -----> "+ text ;		
		saveToSDCard(text);

	}

	private static File myLogFile;
	public static void saveToSDCard(String logs) {
		OutputStream os = null;
		try {
			if (myLogFile==null) {

				if (logFileAbsolutePath == null) {
					return;
				}
				myLogFile = getFileObject(logFileAbsolutePath);
			}
			
			// Opened in append mode for each message and closed afterwards, so earlier lines
			// survive; each entry starts with a newline.
			os = new FileOutputStream(myLogFile, true);

			try {

				sb = new StringBuffer();
				sb.append("\n");
				sb.append(logs);
				byte[] bs = sb.toString().getBytes();

				os.write(bs);
				sb = null;
				os.flush();
				os.close();
			} catch (Exception e) {
				// reopen the file on the next call
				myLogFile = null;
			}
		} catch (Exception e) {
			// Clearing the cached file makes the next call recreate its directories and file.
			myLogFile = null;
		} finally {
			closeAble(os);
		}

	}

	static StringBuffer sb;

	private static File getFileObject(String pathName) throws IOException {

			return createEmptyNewFile(pathName);

	}

	private static File createEmptyNewFile(String pathName) {
		File file = new File(pathName);
		File parentFile = file.getParentFile();
		try {
			parentFile.mkdirs();
			// createNewFile leaves an existing file untouched, so earlier log content is kept;
			// failures are printed and the File is returned anyway.
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	private static boolean delete;

	public static void delFile() {
		// Deletion happens only while isDebug is false, and myLogFile is cleared afterwards so the
		// next write recreates the file.
		if (isDebug) {
			return ;
		}
		try {
			myLogFile = getFileObject(logFileAbsolutePath);
			if (myLogFile.exists()) {
				delete = myLogFile.delete();
			}
			Log.e("test AAA", "delFile:  " + delete);
		} catch (IOException e) {
			e.printStackTrace();
			e("del file error ");
		} finally {
			myLogFile = null;
		}

	}

	static void closeAble(Closeable able) {
		if (able == null) {
			return;
		}
		try {
			able.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static long getNowLong() {
		return new Date().getTime();
	}

}
