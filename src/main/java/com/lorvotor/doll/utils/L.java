/*
 * Wraps android.util.Log so messages are written only while isDebug is true. isDebug starts false,
 * so nothing is logged until the app sets it. The overloads differ only in their tag: the fixed
 * default tag, a class's full name, or a tag given by the caller.
 */
package com.lorvotor.doll.utils;

import android.util.Log;

/***
 * 这里处理日志
 *
 */
public class L {
	private static final String TAG = "H_Ble_Lib";
	/** 是否为debug模式 */
	public static boolean isDebug;

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(TAG, msg);
		}
	}

	public static void i(Class<?> className, String msg) {
		if (isDebug) {
			Log.i(className.getName(), msg);
		}
	}

	public static void d(Class<?> className, String msg) {
		if (isDebug) {
			Log.d(className.getName(), msg);
		}
	}

	public static void e(Class<?> className, String msg) {
		if (isDebug) {
			Log.e(className.getName(), msg);
		}
	}

	public static void v(Class<?> className, String msg) {
		if (isDebug) {
			Log.v(className.getName(), msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, msg);
		}
	}
}
