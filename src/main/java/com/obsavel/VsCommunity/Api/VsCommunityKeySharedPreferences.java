/*
 * Keeps community settings as string, int and boolean entries in one private SharedPreferences
 * file. That file's name and every key constant start with the same prefix. Each put opens the
 * file, writes one value and commits it at once. Each getter returns a fixed default ("", 0 or
 * false) when the key is absent, so callers cannot tell a missing entry from a stored default.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.content.SharedPreferences;

public class VsCommunityKeySharedPreferences {

	/**
	 * Shared by the file name and every key, so keys differ only in their suffix.
	 */
	private static final String VsCommunityKeyFix = "xvideoshoweditor_";
	/**
	 * Every method opens this one file in MODE_PRIVATE, so all keys live in the same store.
	 */
	private static final String VsCommunityKeyFileName = VsCommunityKeyFix
			+ "android123456";
	/**
	 * Returned by get for an absent key, and also indistinguishable from a stored empty string.
	 */
	public static final String VsCommunityDefaluteValues = "";
	/**
	 * Returned by getInt for an absent key, matching a stored 0.
	 */
	public static final int VsCommunityIntDefaluteValues = 0;
	/**
	 * Returned by getBoolean for an absent key, matching a stored false.
	 */
	public static final boolean VsCommunityBooleanDefaluteValues = false;
	public static final String VsCommunityKey_Video_ID = VsCommunityKeyFix
			+ "OriginVideoId";
	public static final String VsCommunityKey_Loging_UserName = VsCommunityKeyFix
			+ "username";
	public static final String VsCommunityKey_Loging_UserPassWord = VsCommunityKeyFix
			+ "password";
	public static final String VsCommunityKey_LoginUserID = VsCommunityKeyFix
			+ "UserId";

	public static final String VsCommunityKey_FacebookAccountName = VsCommunityKeyFix
			+ "facebookaccountname";
	public static final String VsCommunityKey_FacebookUserId = VsCommunityKeyFix
			+ "facebookuserid";
	public static final String VsCommunityKey_FacebookDisplayName = VsCommunityKeyFix
			+ "facebookdisplayname";
	public static final String VsCommunityKey_GoogleAccountName = VsCommunityKeyFix
			+ "googleaccountname";
	public static final String VsCommunityKey_GoogleUserId = VsCommunityKeyFix
			+ "googleuserid";
	public static final String VsCommunityKey_GoogleDisplayName = VsCommunityKeyFix
			+ "googledisplayname";
	public static final String VsCommunityKey_GoogleChannelId = VsCommunityKeyFix
			+ "googlechannelid";
	public static final String VsCommunityKey_LoginType = VsCommunityKeyFix
			+ "logintype";

	/**
	 * VSCommunityRequest.putParam writes the request id of login and register requests here.
	 */
	public static final String VsCommunityKey_LoginID = VsCommunityKeyFix
			+ "LoginID";

	public static final String VsCommunityKey_Loging_User_nickName = VsCommunityKeyFix
			+ "usernickname";

	public static final String VsCommunityKey_Loging_User_iconName = VsCommunityKeyFix
			+ "userIconName";

	public static final String ShareActivity_defult_Shuffle_icon = VsCommunityKeyFix
			+ "sharedefulticon";
	public static final String MainActivity_defult_Shuffle_icon = VsCommunityKeyFix
			+ "maindefulticon";
	public static final String ChooserActivity_defult_Shuffle_icon = VsCommunityKeyFix
			+ "chooserdefulticon";
	public static final String StickerActivity_defult_Shuffle_icon = VsCommunityKeyFix
			+ "stickerdefulticon";
	public static final String MainEditorActivity_defult_Shuffle_icon = VsCommunityKeyFix
			+ "maineditordefulticon";

	public static final String MainActivityLocal_onclick_count_Shuffle_icon = VsCommunityKeyFix
			+ "mainActivitylocalonclickcount";
	public static final String ChooserActivityLocal_onclick_count_Shuffle_icon = VsCommunityKeyFix
			+ "chooserActivitylocalonclickcount";
	public static final String ShareActivityLocal_onclick_count_Shuffle_icon = VsCommunityKeyFix
			+ "ShareActivitylocalonclickcount";
	public static final String ConfigStickerActivityLocal_onclick_count_Shuffle_icon = VsCommunityKeyFix
			+ "ConfigstickerActivitylocalonclickcount";
	public static final String StickerActivityLocal_onclick_count_Shuffle_icon = VsCommunityKeyFix
			+ "stickerActivitylocalonclickcount";
	public static final String MainEditorActivityLocal_onclick_count_Shuffle_icon = VsCommunityKeyFix
			+ "maineditorActivitylocalonclickcount";

	public static final String ShareActivityLocal_onclick_count_banner = VsCommunityKeyFix
			+ "ShareActivitylocalonclickbannercount";
	public static final String StickerDetailActivityLocal_onclick_count_banner = VsCommunityKeyFix
			+ "stickerDetailActivitylocalonclickbannercount";
	public static final String VsCommunityKey_recommendvideos_list_tips_is_delete = VsCommunityKeyFix
			+ "recommendvideos_list_tips_is_delete";
	public static final String VsCommunityKey_contest_list_tips_is_delete = VsCommunityKeyFix
			+ "vscontest_list_tips_is_delete";
	public static final String VsCommunityKey_videodetail_award_tips_is_delete = VsCommunityKeyFix
			+ "videodetail_award_tips_is_delete";

	/**
	 * These five keys are separate from the similarly named *_onclick_count_Shuffle_icon keys
	 * above; both sets are stored independently.
	 */
	public static final String SHUFFLE_MAIN_ONCLICK_COUNT = VsCommunityKeyFix
			+ "main";
	public static final String SHUFFLE_CHOOSER_ONCLICK_COUNT = VsCommunityKeyFix
			+ "chooser";
	public static final String SHUFFLE_SHARE_ONCLICK_COUNT = VsCommunityKeyFix
			+ "share";
	public static final String SHUFFLE_STICKER_ONCLICK_COUNT = VsCommunityKeyFix
			+ "sticker";
	public static final String SHUFFLE_MAIN_EDITOR_ONCLICK_COUNT = VsCommunityKeyFix
			+ "maineditor";

	/**
	 * commit writes to disk on the calling thread and its boolean result is ignored, so a failed
	 * write goes unreported; several puts mean several separate writes.
	 */
	public static void put(Context context, String key, String values) {
		SharedPreferences sharedPerferences = context.getSharedPreferences(
				VsCommunityKeyFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPerferences.edit();
		editor.putString(key, values);
		editor.commit();
	}

	/**
	 * A key written as an int must be read with getInt; SharedPreferences throws
	 * ClassCastException if it is read through get or getBoolean.
	 */
	public static void put(Context context, String key, int values) {
		SharedPreferences sharedPerferences = context.getSharedPreferences(
				VsCommunityKeyFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPerferences.edit();
		editor.putInt(key, values);
		editor.commit();
	}

	/**
	 * Same type rule: a key stored as a boolean must be read back with getBoolean.
	 */
	public static void put(Context context, String key, boolean values) {
		SharedPreferences sharedPerferences = context.getSharedPreferences(
				VsCommunityKeyFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPerferences.edit();
		editor.putBoolean(key, values);
		editor.commit();
	}

	/**
	 * getString already falls back to the default for a missing key; the contains check makes the
	 * absent case explicit and returns the same "".
	 */
	public static String get(Context context, String key) {
		SharedPreferences sharedPerferences = context.getSharedPreferences(
				VsCommunityKeyFileName, Context.MODE_PRIVATE);
		if (sharedPerferences.contains(key)) {
			return sharedPerferences.getString(key, VsCommunityDefaluteValues);
		} else {
			return VsCommunityDefaluteValues;
		}
	}

	/**
	 * Returns false both for a missing key and for a stored false.
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sharedPerferences = context.getSharedPreferences(
				VsCommunityKeyFileName, Context.MODE_PRIVATE);
		if (sharedPerferences.contains(key)) {
			return sharedPerferences.getBoolean(key,
					VsCommunityBooleanDefaluteValues);
		} else {
			return VsCommunityBooleanDefaluteValues;
		}
	}

	/**
	 * Returns 0 both for a missing key and for a stored 0, so a click count that was never written
	 * reads as zero.
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences sharedPerferences = context.getSharedPreferences(
				VsCommunityKeyFileName, Context.MODE_PRIVATE);
		if (sharedPerferences.contains(key)) {
			return sharedPerferences.getInt(key, VsCommunityIntDefaluteValues);
		} else {
			return VsCommunityIntDefaluteValues;
		}
	}

}
