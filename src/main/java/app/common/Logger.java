/*
 * Thin wrapper over android.util.Log with one static on/off switch, plus two helpers that join
 * arrays into text for log messages. Each level method drops null messages, appends the current
 * thread's name and falls back to a default tag when the tag is null or empty.
 */
package app.common;

import android.util.Log;

/**
 * Logger
 * 
 */
public abstract class Logger {

	private static String defaultTag = "videoshow";
	// Make the main switch and shut.
	public static boolean enabled;

	public static void debug(String tag, String msg) {
		if (enabled) {
			if (msg == null) {
				return;
			} else {
				// For example "saved" logged on the main thread becomes "saved | main".
				msg = msg + " | " + Thread.currentThread().getName();
			}
			if (tag != null && tag.length() > 0) {
				Log.d(tag, msg);
			} else {
				Log.d(defaultTag, msg);
			}
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			if (msg == null) {
				return;
			} else {
				msg = msg + " | " + Thread.currentThread().getName();
			}
			if (tag != null && tag.length() > 0) {
				Log.e(tag, msg);
			} else {
				Log.e(defaultTag, msg);
			}
		}
	}

	/**
	 * 将int[]拼接为字符串
	 */
	public static String joinInts(int[] arrays) {
		// Null or empty input gives null, not "", so callers must check before using the result.
		if (arrays == null || arrays.length == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < arrays.length; i++) {
			buffer.append(arrays[i]);
			// The separator goes only between items; for example {1, 2, 3} gives "1 | 2 | 3".
			if (i == arrays.length - 1) {
				continue;
			} else {
				buffer.append(" | ");
			}
		}
		return buffer.toString();
	}

	/**
	 * 将Object[]拼接为字符串
	 */
	public static String joinObjects(Object[] arrays) {
		if (arrays == null || arrays.length == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < arrays.length; i++) {
			// Null elements are appended as the text "null".
			buffer.append(arrays[i]);
			if (i == arrays.length - 1) {
				continue;
			} else {
				buffer.append(" | ");
			}
		}
		return buffer.toString();
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			if (msg == null) {
				return;
			} else {
				msg = msg + " | " + Thread.currentThread().getName();
			}
			if (tag != null && tag.length() > 0) {
				Log.i(tag, msg);
			} else {
				Log.i(defaultTag, msg);
			}
		}
	}

	public static void warning(String tag, String msg) {
		if (enabled) {
			if (msg == null) {
				return;
			} else {
				msg = msg + " | " + Thread.currentThread().getName();
			}
			if (tag != null && tag.length() > 0) {
				Log.w(tag, msg);
			} else {
				Log.w(defaultTag, msg);
			}
		}
	}

}
