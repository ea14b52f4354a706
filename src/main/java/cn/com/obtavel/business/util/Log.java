/*
 * Passes verbose, info and error messages with their tag straight on to android.util.Log.
 */
package cn.com.obtavel.business.util;

/**
 * 日志工具类，转交android.util.Log
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
