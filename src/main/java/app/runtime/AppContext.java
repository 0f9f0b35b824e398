/*
 * Static holder for the application Context and its package name, set by init and read everywhere
 * else.
 */
package app.runtime;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 应用信息
 */
public abstract class AppContext {
	static Context context = null;
	//应用包名
	static  String packageName ="";

	/**
	 * Fails fast with a NullPointerException when init was never called or was given null.
	 */
	private static void checkInitialized() {
		if (context == null)
			throw new NullPointerException("s_context can not null");
	}

	/**
	 * 获取应用的内容解释器
	 */
	public static ContentResolver getContentResolver() {
		checkInitialized();
		return context != null ? context.getContentResolver() : null;
	}

	/**
	 * 获取应用上下文
	 */
	public static Context getContext() {
		checkInitialized();
		return context;
	}

	/**
	 * 获取应用包名
	 */
	public static String getPackageName()
	{
		return packageName;
	}

	/**
	 * Passing null clears the context but keeps the earlier package name.
	 */
	public static void init(Context ctx) {
		AppContext.context = ctx;
		if(ctx!=null)
			packageName =ctx.getPackageName();
	}
}
