/*
 * Gathers device and app facts: MAC address, app version, locale tags, package name, memory size,
 * a tablet test, OS and model strings, CPU frequency and Android ID. The MAC address and version
 * values are kept in static fields after the first lookup that yields a value, so later calls skip
 * the system query. Total memory comes from /proc/meminfo through getTotalMemory, which the text
 * and threshold helpers reuse and which gives 0 on any read error. Locale tags take the form
 * language-country, and getLocaleTag keeps its result in a field of the application class.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obsavel.videoeditor.VideoEditorApplication;


import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息
 *
 */
public abstract class DeviceUtil2 {

	static String TAG = "DeviceUtil";
	static List items = new ArrayList();
	/**
	 * Static caches filled on first use; an empty or null MAC, a version code of 0 or a null
	 * version name means not looked up yet, so a failed lookup is tried again on the next call.
	 */
	private static String macAddress;
	private static int versionCode;
	private static String versionName;

	public static String getMacAddress2(Context context) {
		if (DeviceUtil2.macAddress == null || DeviceUtil2.macAddress.equals("")) {
			// "wifi" is the value of Context.WIFI_SERVICE.
			WifiManager wifimanage = (WifiManager) context.getSystemService("wifi");
			WifiInfo info = wifimanage.getConnectionInfo();
			DeviceUtil2.macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	public static int getVersionCode(Context context) {
		if (DeviceUtil2.versionCode == 0) {
			try {
				PackageInfo pinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				DeviceUtil2.versionCode = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		if (DeviceUtil2.versionName == null) {
			try {
				PackageInfo pinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				DeviceUtil2.versionName = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	public static String getLanguage() {
		return VideoEditorApplication
				.getInstance()
				.getResources()
				.getConfiguration().locale.getLanguage();
	}

	public static String getLocaleTag() {

		// Computed only while the application-level field is empty, then reused; for example
		// locale en_US gives "en-US", and a locale with no country gives "en-".
		if (TextUtils.isEmpty(VideoEditorApplication.y)) {
			Locale locale = VideoEditorApplication
					.getInstance()
					.getResources()
					.getConfiguration().locale;
			VideoEditorApplication.y = locale.getLanguage() + "-"
					+ locale.getCountry();
		}
		return VideoEditorApplication.y;
	}

	public static String getLocaleTagOf(Context context) {
		String tag = "";
		try {
			// A null Context uses the application's resources instead; unlike getLocaleTag, the
			// tag is rebuilt on each call and not stored.
			if (context == null) {
				Locale locale = VideoEditorApplication
						.getInstance()
						.getResources()
						.getConfiguration().locale;
				tag = locale.getLanguage() + "-" + locale.getCountry();
			} else {
				Locale locale = context.getResources().getConfiguration().locale;
				tag = locale.getLanguage() + "-" + locale.getCountry();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the value that getLocaleTag last stored in the application-level
			// field is returned.
			return VideoEditorApplication.y;
		}
		return tag;
	}

	/**
	 * 获取APP 包名
	 * 
	 */
	public static String getPackageName(Context context) {
		String packageName = "com.obsavel.tapslide";
		try {
			PackageInfo pinfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			packageName = pinfo.packageName;
			// A null name, an empty name or a failed lookup all yield the same fixed fallback
			// name.
			if (packageName == null) {
				packageName = "com.obsavel.tapslide";
			} else if (packageName.length() == 0) {
				packageName = "com.obsavel.tapslide";
			}
		} catch (Exception e) {
			e.printStackTrace();
			packageName = "com.obsavel.tapslide";
			return packageName;
		}
		return packageName;
	}

	public static String getTotalMemoryText(Context context) {
		return FileHelper.formatSize(
				getTotalMemory(context), 1024 * 1024 * 1024);
	}

	public static long getTotalMemory(Context context) {
		long initial_memory = 0;
		try {
			// The first line of /proc/meminfo is MemTotal in kB; for example "MemTotal:  3891204
			// kB" splits on whitespace into three tokens, and token 1 times 1024 gives 3984592896
			// bytes.
			FileReader localFileReader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			String str2 = localBufferedReader.readLine();// meminfo
			String[] arrayOfString = str2.split("\\s+");
			for (String num : arrayOfString) {
				Logger.info(str2, num + "\t");
			}
			// 总内存
			initial_memory = Long.valueOf(arrayOfString[1]) * 1024;
			localBufferedReader.close();
		} catch (Exception e) {
			// Any failure, such as a missing file or an unparsable number, gives 0 instead of
			// throwing.
			return 0;
		}
		return initial_memory;
	}

	/** 1 on a tablet (isTablet), else 0. */
	public static int getDeviceType(Context context) {
		return isTablet(context) ? 1 : 0;
	}

	public static boolean isTablet(Context context) {
		// Size class 3 is large and 4 is xlarge, so this flag is also true for large screens; all
		// three checks below must hold for a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		float width = metric.widthPixels;
		float density = metric.density;
		// Width in dp, taken from the current orientation's width; for example 1200 px at density
		// 2.0 is 600 dp and passes.
		float width_dp = width / density;
		Logger.info(TAG, "width=" + metric.widthPixels + "---height="
				+ metric.heightPixels + "---density=" + metric.density);
		if (xlarge && width_dp >= 600
				&& mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			Logger.info(TAG, "this is tablet!");
			return true;
		}
		Logger.info(TAG, "this is phone!");
		return false;
	}

	/**
	 * 获取当前手机的内存大小是否超过2GB
	 * @param context  当前的上下文Activity
	 * @return 为True表示超过2GB,为False表示未超过2GB
	 */
	public static boolean hasEnoughMemory(Context context) {
		long memory = getTotalMemory(context);
		Logger.info(TAG, "----------运行内存----------------111:" + getTotalMemoryText(context));
		// The L on the last factor makes the product the long 2147483648; in int arithmetic it
		// would overflow to a negative number. A failed memory read gives 0, so the result is then
		// false.
		if (memory < 2 * 1024 * 1024 * 1024L) {
			return false;
		}
		return true;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/** The first core's max frequency in kHz, "" when the kernel does not tell. */
	public static String getCpuFrequency() {
		// try-with-resources closes the reader on every path, including the exception path.
		try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
			String line = reader.readLine();
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}
}
