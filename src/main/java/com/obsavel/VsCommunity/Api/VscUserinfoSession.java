/*
 * Keeps the signed-in community user's session in static fields that the whole process shares.
 * Most string and int getters fall back to VsCommunityKeySharedPreferences under fixed keys when
 * the field is empty or zero, and their setters write both the field and that entry. The Facebook
 * tokens, Google id token, Instagram values, userInfo and isFaceboookUser live only in memory.
 * Every preference access goes through getmApplicationContext(), so setmApplicationContext must
 * run first. clearCurrentUserSession resets both the memory and the stored layer.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.VsCommunity.entity.UserpageResonseParam;

/**
 * Every member is static, so a process holds exactly one session and every caller sees the same
 * values.
 */
public class VscUserinfoSession {
	/**
	 * Starts as "" rather than null, so getLoginRequestId reads preferences until
	 * setLoginRequestId runs.
	 */
	private static String LoginRequestId = "";
	/**
	 * Zero marks "not loaded yet": getUserID re-reads preferences while it stays 0.
	 */
	private static int userID;
	/**
	 * Passed to every preference read and write, so it must be set before any getter or setter
	 * that touches the stored keys.
	 */
	private static Context mApplicationContext;
	private static UserpageResonseParam userInfo;
	private static String userIcon;
	private static String userNickName;
	private static int unReadMessageCount;

	private static String UserFocusList;
	/**
	 * Defaults to true and is kept only in memory, so it is true again after a restart, and
	 * clearCurrentUserSession leaves it unchanged.
	 */
	private static boolean isFaceboookUser = true;

	// VscCommunity SharedPreferences_Key
	private static int VsCommunityKey_LoginType;

	// VSCommunity Facebook
	private static String facebook_user_id, facebook_access_token,
			facebook_app_access_token, facebook_user_name,
			facebook_user_account;

	// VSCommunity Google
	private static String google_user_id, google_id_token, google_channel_id,
			google_user_name, google_user_account;

	// VSCommunity Instagram
	private static String Instagram_userId, Instagram_accesstoken,
			Instagram_UserName;

	/**
	 * The Facebook and Google tokens and the Instagram fields have no stored fallback; they are
	 * null after a restart until their setters run again.
	 */
	public static String getFacebook_access_token() {
		return facebook_access_token;
	}

	public static String getFacebook_app_access_token() {
		return facebook_app_access_token;
	}

	public static String getFacebook_user_account() {
		// TextUtils.isEmpty is true for both null and "", so an empty stored value is read again
		// on every call instead of being cached. Example: after clearCurrentUserSession the field
		// is "", so each call reads the now-empty key.
		if (TextUtils.isEmpty(facebook_user_account)) {
			facebook_user_account = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_facebookaccountname");
		}
		return facebook_user_account;
	}

	public static String getFacebook_user_id() {
		if (TextUtils.isEmpty(facebook_user_id)) {
			facebook_user_id = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_facebookuserid");
		}
		return facebook_user_id;
	}

	public static String getFacebook_user_name() {
		if (TextUtils.isEmpty(facebook_user_name)) {
			facebook_user_name = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_facebookdisplayname");
		}
		return facebook_user_name;
	}

	public static String getGoogle_channel_id() {
		if (TextUtils.isEmpty(google_channel_id)) {
			google_channel_id = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_googlechannelid");
		}
		return google_channel_id;
	}

	public static String getGoogle_id_token() {
		return google_id_token;
	}

	public static String getGoogle_user_account() {
		if (TextUtils.isEmpty(google_user_account)) {
			google_user_account = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_googleaccountname");
		}
		return google_user_account;
	}

	public static String getGoogle_user_id() {
		if (TextUtils.isEmpty(google_user_id)) {
			google_user_id = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_googleuserid");
		}
		return google_user_id;
	}

	public static String getGoogle_user_name() {
		if (TextUtils.isEmpty(google_user_name)) {
			google_user_name = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_googledisplayname");
		}
		return google_user_name;
	}

	public static String getInstagram_UserName() {
		return Instagram_UserName;
	}

	public static String getInstagram_accesstoken() {
		return Instagram_accesstoken;
	}

	public static String getInstagram_userId() {
		return Instagram_userId;
	}

	public static String getLoginRequestId() {
		// The stored value is returned without being cached, so each call reads preferences again
		// while the field is empty.
		if(LoginRequestId == null || LoginRequestId.equals("")){
			return VsCommunityKeySharedPreferences.get(getmApplicationContext(),
					"xvideoshoweditor_LoginID");
		}else{
			return LoginRequestId;
		}
	}

	public static int getUserID() {
		// A real stored id of 0 is indistinguishable from "not loaded", so that case is read from
		// preferences on every call.
		if (userID == 0) {
			userID = VsCommunityKeySharedPreferences.getInt(
					getmApplicationContext(),
					"xvideoshoweditor_UserId");
		}
		return userID;
	}

	public static String getUserIcon() {
		if (TextUtils.isEmpty(userIcon)) {
			userIcon = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_userIconName");
		}
		return userIcon;
	}

	public static UserpageResonseParam getUserInfo() {
		return userInfo;
	}

	public static String getUserNickName() {
		if (TextUtils.isEmpty(userNickName)) {
			userNickName = VsCommunityKeySharedPreferences.get(
					getmApplicationContext(),
					"xvideoshoweditor_usernickname");
		}
		return userNickName;
	}

	public static int getVSC_LoginType() {
		// Same zero-as-unloaded rule as getUserID; after clearCurrentUserSession this re-reads the
		// key that was just set to 0.
		if (VsCommunityKey_LoginType == 0) {
			VsCommunityKey_LoginType = VsCommunityKeySharedPreferences.getInt(
					getmApplicationContext(),
					"xvideoshoweditor_logintype");
		}
		return VsCommunityKey_LoginType;
	}

	public static Context getmApplicationContext() {
		return mApplicationContext;
	}

	public static boolean isFaceboookUser() {
		return isFaceboookUser;
	}

	/**
	 * Kept only in memory; unlike the Facebook id, name and account setters, nothing is written to
	 * preferences.
	 */
	public static void setFacebook_access_token(String facebook_access_token) {
		VscUserinfoSession.facebook_access_token = facebook_access_token;
	}

	public static void setFacebook_app_access_token(
			String facebook_app_access_token) {
		VscUserinfoSession.facebook_app_access_token = facebook_app_access_token;
	}

	public static void setFacebook_user_account(String facebook_user_account) {
		// The field is assigned before the preference write, so a later getter returns this value
		// even before it is read back from storage.
		VscUserinfoSession.facebook_user_account = facebook_user_account;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_facebookaccountname",
				facebook_user_account);
	}

	public static void setFacebook_user_id(String facebook_user_id) {
		VscUserinfoSession.facebook_user_id = facebook_user_id;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_facebookuserid",
				facebook_user_id);
	}

	public static void setFacebook_user_name(String facebook_user_name) {
		VscUserinfoSession.facebook_user_name = facebook_user_name;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_facebookdisplayname",
				facebook_user_name);
	}

	public static void setFaceboookUser(boolean isFaceboookUser) {
		VscUserinfoSession.isFaceboookUser = isFaceboookUser;
	}

	public static void setGoogle_channel_id(String google_channel_id) {
		VscUserinfoSession.google_channel_id = google_channel_id;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_googlechannelid",
				google_channel_id);
	}

	public static void setGoogle_id_token(String google_id_token) {
		VscUserinfoSession.google_id_token = google_id_token;
	}

	public static void setGoogle_user_account(String google_user_account) {
		VscUserinfoSession.google_user_account = google_user_account;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_googleaccountname",
				google_user_account);
	}

	public static void setGoogle_user_id(String google_user_id) {
		VscUserinfoSession.google_user_id = google_user_id;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_googleuserid",
				google_user_id);
	}

	public static void setGoogle_user_name(String google_user_name) {
		VscUserinfoSession.google_user_name = google_user_name;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_googledisplayname",
				google_user_name);
	}

	public static void setInstagram_UserName(String instagram_UserName) {
		Instagram_UserName = instagram_UserName;
	}

	public static void setInstagram_accesstoken(String instagram_accesstoken) {
		Instagram_accesstoken = instagram_accesstoken;
	}

	public static void setInstagram_userId(String instagram_userId) {
		Instagram_userId = instagram_userId;
	}

	public static void setLoginRequestId(String loginRequestId) {
		LoginRequestId = loginRequestId;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_LoginID",
				LoginRequestId);
	}

	public static void setUserID(int userID) {
		VscUserinfoSession.userID = userID;
		// Uses the int overload of put, matching the getInt read in getUserID under the same key.
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_UserId", userID);
	}

	public static void setUserIcon(String userIcon) {
		VscUserinfoSession.userIcon = userIcon;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_userIconName", userIcon);
	}

	/**
	 * Not persisted, so getUserInfo returns null after a process restart until a parsed page is
	 * set again.
	 */
	public static void setUserInfo(UserpageResonseParam userInfo) {
		VscUserinfoSession.userInfo = userInfo;
	}

	public static void setUserNickName(String userNickName) {
		VscUserinfoSession.userNickName = userNickName;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_usernickname", userNickName);

	}

	public static void setVSC_LoginType(int vSCommunityKey_LoginType) {
		VsCommunityKey_LoginType = vSCommunityKey_LoginType;
		VsCommunityKeySharedPreferences.put(getmApplicationContext(),
				"xvideoshoweditor_logintype",
				VsCommunityKey_LoginType);
	}

	/**
	 * Stores whatever context is passed.
	 */
	public static void setmApplicationContext(Context context) {
		mApplicationContext = context;
	}

	/**
	 * Resets the account fields in memory and their stored preference entries, so getters that
	 * fall back to preferences do not return the previous user's values.
	 */
	public static void clearCurrentUserSession() {
		// Persisted fields are reset through their setters so the stored keys are emptied too.
		// Memory-only fields are assigned directly, because their setters do not write preferences
		// either.
		setUserID(0);
		facebook_access_token = "";
		facebook_app_access_token = "";
		setFacebook_user_id("");
		setFacebook_user_name("");
		setFacebook_user_account("");
		google_id_token = "";
		setGoogle_user_id("");
		setGoogle_channel_id("");
		setGoogle_user_name("");
		setGoogle_user_account("");
		Instagram_userId = "";
		Instagram_accesstoken = "";
		Instagram_UserName = "";
		setUserIcon("");
		setUserNickName("");
		userInfo = null;
		// Zero makes getVSC_LoginType fall back to the preference, which this call has just set to
		// 0, so the result stays 0.
		setVSC_LoginType(0);
		setLoginRequestId("");
	}

}
