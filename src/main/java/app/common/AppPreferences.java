/*
 * Reads and writes app settings as key-value pairs in one SharedPreferences file named
 * "user_info". Each static method opens that file through the given Context, then either reads one
 * key, returning a fixed default when the key was never written, or writes one key through an
 * Editor. A getter only sees what a setter stored if both use the same key string and value type.
 * Writes use either commit, which saves to disk before returning, or apply, which updates the
 * in-memory copy at once and saves in the background.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Keeps no fields of its own; every call looks the file up again through the Context it is given.
 */
public abstract class AppPreferences {
	/**
	 * 判断是否是第一次安装
	 * @param context
	 */
	public static boolean isFirstInstall(Context context){
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// A key that was never written reads as true, so first install is reported until
		// setFirstInstall stores false.
		return settings.getBoolean("is_first_install",true);
	}
	/**
	 * 设置是否第一次安装
	 * @param flag
	 */
	public static void setFirstInstall(Context context,boolean flag){
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("is_first_install", flag);
		// apply returns before the disk write ends, but a read right after still sees the new
		// value because the in-memory copy is updated first.
		editor.apply();
	}
	public static int getFontColorProgress(Context context){
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// Until setFontColorProgress saves a value this returns 100.
		return settings.getInt("fontColorProgress", 100);
	}
	public static void setFontColorProgress(Context context, int progress) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("fontColorProgress", progress);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
	public static String getFontType(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// The font type is kept as a string id, and reads as "9" until one is stored.
		return settings.getString("fontType", "9");
	}
	public static void setFontType(Context context, String fontTypeId) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("fontType", fontTypeId);
		editor.commit();
	}
	/** The language page's choice: 0 follows the device, 1 is English. */
	public static int getLanguageIndex(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// An index that was never saved reads as 0.
		return settings.getInt("language_index", 0);
	}
	public static void setLanguageIndex(Context context, int index) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		settings.edit().putInt("language_index", index).commit();
	}
	public static void setLanguageChanged(Context context, boolean changed) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		settings.edit().putBoolean("language_changed", changed).commit();
	}
	
	/**
	 * @return true=已经购买去除广告以及去除水印的GPplay订阅商品那么返回true
	 */
	public static Boolean getGooglePlaySubRemoveWaterMarkAndAds(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// Returned boxed, but unboxed from getBoolean's primitive result, so it is never null.
		return settings.getBoolean("google_play_sub_remove_water_mark_and_ads", false);
	}
	public static Boolean getGooglePlaySubUnlockMusicMaterial(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		return settings.getBoolean("google_play_sub_unlock_music_material", false);
	}
	public static Boolean getGooglePlaySub(Context context) {
		// A null Context falls back to the application instance; if that is null too, false is
		// returned without touching storage.
		if (null == context) {
			context = VideoEditorApplication.getInstance();
			if (null == context) {
				return false;
			}
		}
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		return settings.getBoolean("google_play_sub", false);
	}
	public static void setGooglePlaySub(Context context, Boolean isBuySub) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("google_play_sub", isBuySub);
		// Saved with apply, so getGooglePlaySub in this process sees the new flag at once while
		// the disk write finishes later.
		editor.apply();
	}
	public static Boolean getAdUrl(Context context) {
		// MODE_MULTI_PROCESS opens the same "user_info" file as the private calls; the mode only
		// asks the platform to reload the file when another process changed it, and it is
		// deprecated on newer Android versions.
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_MULTI_PROCESS);
		return settings.getBoolean("is_ad_url", true);
	}
	public static void setAdUrlPath(Context context, String path) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_MULTI_PROCESS);
		Editor editor = settings.edit();
		editor.putString("is_ad_url_path", path);
		// Stored under "is_ad_url_path", a separate key from the boolean that getAdUrl reads.
		editor.commit();
	}
	public static Boolean getAppFirstRunV2(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// Has its own key apart from "is_first_install" and likewise starts out true.
		return settings.getBoolean("is_app_first_run_v2", true);
	}
	public static void setAppFirstRunV2(Context context, Boolean isAppFirstRunV2) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("is_app_first_run_v2", isAppFirstRunV2);
		editor.commit();
	}
	public static void setClickHomePro(Context context, Boolean isClickHomePro) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("is_click_home_pro", isClickHomePro);
		editor.commit();
	}
	/**
	 * 最近一次评分对话框的日期
	 * @param context
	 * @return
	 */
	public static String getLatestRateDialogDate(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// An empty string means no date was stored; the date is kept as whatever text the caller
		// passes, with no parsing here.
		return settings.getString("latest_rate_dialog_date", "");
	}
	public static void setLatestRateDialogDate(Context context, String latestRateDialogDate){
		SharedPreferences settings = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("latest_rate_dialog_date", latestRateDialogDate);
		editor.commit();
	}
	/**
	 * 音乐标签的整个列表的缓存
	 * 
	 * @param context
	 * @param musicTagList
	 */
	public static void setMusicAllTagList(Context context, String musicTagList) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// The whole tag list is cached as one string in whatever form the caller serialized it.
		editor.putString("music_alltag_list", musicTagList);
		editor.commit();
	}
	/**
	 * 音乐标签的整个列表的缓存
	 * 
	 * @param context
	 * @return
	 */
	public static String getMusicAllTagList(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// An empty cache reads as "", not null.
		return settings.getString("music_alltag_list", "");
	}
	/**
	 * 音乐分类的整个列表的缓存
	 * 
	 * @param context
	 * @return
	 */
	public static int getMusicCategoryCacheCode(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// 0 is returned both before any code is saved and after saving 0, so those two cases
		// cannot be told apart.
		return settings.getInt("musicCategoryCacheCode", 0);
	}
	/**
	 * 音乐分类的整个列表的缓存
	 * 
	 * @param context
	 * @param musicCategoryCacheCode
	 */
	public static void setMusicCategoryCacheCode(Context context,
			int musicCategoryCacheCode) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("musicCategoryCacheCode", musicCategoryCacheCode);
		editor.commit();
	}

	/**
	 * 音乐分类的整个列表的缓存
	 * 
	 * @param context
	 * @return
	 */
	public static String getMusicCategoryList(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		return settings.getString("music_category_list", "");
	}

	/**
	 * 音乐分类的整个列表的缓存
	 * 
	 * @param context
	 * @param musicCategoryList
	 */
	public static void setMusicCategoryList(Context context,
			String musicCategoryList) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Replaces the whole cached category string in one write.
		editor.putString("music_category_list", musicCategoryList);
		editor.commit();
	}
	/**
	 * 音乐的标签的整个列表的缓存
	 * 
	 * @param context
	 * @return
	 */
	public static int getMusicTagCacheCode(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Same rule as the category code: 0 also stands for never saved.
		return settings.getInt("musicTagCacheCode", 0);
	}
	/**
	 * 音乐的标签的整个列表的缓存
	 * 
	 * @param context
	 * @param musicTagCacheCode
	 */
	public static void setMusicTagCacheCode(Context context, int musicTagCacheCode) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("musicTagCacheCode", musicTagCacheCode);
		editor.commit();
	}
	/**
	 * 获取AppAd内部渠道号
	 * @param context
	 */
	public static String getAppAdChannel(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// getAppAdChannel and readAppAdChannel read the same "appAdChannel" key with the same
		// default, so they always return the same value.
		return settings.getString("appAdChannel", "");
	}
	/**
	 * 获取AppAd内部渠道号
	 * @param context
	 */
	public static String readAppAdChannel(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		return settings.getString("appAdChannel", "");
	}
	/**
	 * 设置AppAd内部渠道号
	 * @param context
	 * @param appAdChannel
	 */
	public static void setAppAdChannel(Context context, String appAdChannel) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("appAdChannel", appAdChannel);
		// setAppAdChannel and saveAppAdChannel both write "appAdChannel" with commit, so either
		// one replaces what the other stored.
		editor.commit();
	}
	/**
	 * 设置AppAd内部渠道号
	 * @param context
	 * @param appAdChannel
	 */
	public static void saveAppAdChannel(Context context, String appAdChannel) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("appAdChannel", appAdChannel);
		editor.commit();
	}
	public static String getGdprCountryCode(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_MULTI_PROCESS);
		// "" means no country code has been stored.
		return settings.getString("gdpr_country_code", "");
	}
	public static void setGdprCountryCode(Context context, String countryCode) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_MULTI_PROCESS);
		Editor editor = settings.edit();
		editor.putString("gdpr_country_code", countryCode);
		editor.commit();
	}
	public static boolean isGdprEuAuthorized(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_MULTI_PROCESS);
		// False until setGdprEuAuthorized stores true.
		return settings.getBoolean("gdpr_eu_authorized", false);
	}
	public static void setGdprEuAuthorized(Context context, boolean authorized) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_MULTI_PROCESS);
		Editor editor = settings.edit();
		editor.putBoolean("gdpr_eu_authorized", authorized);
		editor.commit();
	}
	public static boolean isGdprNotRefused(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_MULTI_PROCESS);
		int refuseNumber = settings.getInt("gdpr_refuse_number", 0);
		// Any count of 0 or below, including the unset default, reads as not refused; for example
		// a stored 1 gives false, while 0 or -1 give true.
		return refuseNumber <= 0;
	}
	public static void setGdprRefuseNumber(Context context, int refuseNumber) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_MULTI_PROCESS);
		Editor editor = settings.edit();
		editor.putInt("gdpr_refuse_number", refuseNumber);
		editor.commit();
	}
	/**
	 * 获取当前的保留窗口的状态
	 * @param context
	 * @return
	 */
	public static int getRetainWindowStatus(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Unlike most int keys here the default is 1, so a status that was never saved reads as 1,
		// not 0.
		return settings.getInt("retain_window_status", 1);
	}
	/**
	 * 保存保留窗口的状态
	 * @param context
	 * @param status
	 */
	public static void setRetainWindowStatus(Context context, int status){
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("retain_window_status", status);
		editor.commit();
	}
	/**
	 * 获取当前特权状态切换的数值
	 * @param context
	 * @return
	 */
	public static int getToggleVipRightsCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// No increment exists here; callers change the count by reading it and writing back a new
		// value.
		return settings.getInt("toggle_vip_rights_count", 0);
	}
	/**
	 * 保存当前特权状态切换的数值
	 * @param context
	 * @param count
	 */
	public static void setToggleVipRightsCount(Context context, int count){
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("toggle_vip_rights_count", count);
		editor.commit();
	}
	public static void setAdChannel(Context context, String adChannel) {
		SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// "adChannel" is a different key from "appAdChannel", so this channel is stored apart from
		// the AppAd channel.
		settings.edit().putString("adChannel", adChannel).commit();
	}
	/** The push switch; nothing turns it off, so it stays on. */
	public static boolean isPushEnabled(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("push_enabled", true);
	}
	public static long getLong(Context context, String key) {
		// Any key may be passed and it shares the file with the named keys above; getLong throws
		// ClassCastException if that key holds a non-long value such as the int under
		// "exit_state". Keys never written read as 0.
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getLong(key, 0);
	}
	public static void putLong(Context context, String key, long value) {
		// Written with apply, so the new value is visible in memory before it reaches disk.
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}
	public static String getPkgNameAd(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// "" when no package name was stored.
		return settings.getString("pkg_name_ad", "");
	}
	public static boolean isExitBlocked(Context context) {
		SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Only a stored 1 counts as blocked; 0, 2 or a key that was never written all return
		// false.
		return settings.getInt("exit_state", 0) == 1;
	}
	public static void setExitState(Context context, int state) {
		SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		settings.edit().putInt("exit_state", state).commit();
	}
	public static void setNoticeConfirmed(Context context, boolean confirmed) {
		SharedPreferences settings = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		settings.edit().putBoolean("notice_confirmed", confirmed).commit();
	}

	public static boolean isDialogShown(Context context) {
		// Reads the same "notice_confirmed" key that setNoticeConfirmed writes, so it turns true
		// once that setter stores true.
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("notice_confirmed", false);
	}
	public static boolean isPromptShown(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("prompt_shown", false);
	}
	public static boolean isPromptConfirmed(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("prompt_confirmed", false);
	}
	public static void setPromptConfirmed(Context context, boolean confirmed) {
		// apply updates the in-memory value before the background disk write.
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("prompt_confirmed", confirmed).apply();
	}
	/** Sharing the Facebook theme to Facebook unlocks it. */
	public static boolean isShareUnlocked(Context context) {
		// False until setShareUnlocked stores true.
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("share_unlocked", false);
	}
	public static void setShareUnlocked(Context context, boolean unlocked) {
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("share_unlocked", unlocked).apply();
	}
}
