/*
 * Groups int values in public static fields that are not final. The first two blocks hold literal
 * numbers, each name paired with a 0-suffixed partner; the remaining fields copy constants from
 * the app's R.string class under section comments. Because none of the fields is final, any code
 * can reassign them, and a read before that returns the value set when the class initialized.
 * Several fields copy the same string constant, so each can later be changed on its own without
 * affecting the others.
 */
package app.resid;

import com.obsavel.tapslide.R;

public abstract class ResourceIds {

	/**
	 * This upper-case block gives each letter from A to W a plain field and a 0-suffixed field.
	 * Nothing else in the class computes these literals, so editing one changes only that field.
	 */
	public static int idA = 2131820731;
	public static int idA0 = 2131820922;
	public static int idB = 2131820733;
	public static int idB0 = 2131820924;
	public static int idC = 2131820735;
	public static int idC0 = 2131820925;
	public static int idD = 2131820737;
	public static int idD0 = 2131820926;
	public static int idE = 2131820741;
	public static int idE0 = 2131820928;
	public static int idF = 2131820742;
	public static int idF0 = 2131820929;	
	public static int idG = 2131820743;
	public static int idG0 = 2131820932;	
	public static int idH = 2131820767;
	public static int idH0 = 2131820934;	
	public static int idI = 2131820803;
	public static int idI0 = 2131820936;	
	public static int idJ = 2131820805;
	public static int idJ0 = 2131820938;	
	public static int idK = 2131820807;
	public static int idK0 = 2131820940;	
	public static int idL = 2131820808;
	public static int idL0 = 2131820942;	
	public static int idM = 2131820809;
	public static int idM0 = 2131820944;	
	public static int idN = 2131820810;
	public static int idN0 = 2131820946;	
	public static int idO = 2131820817;
	public static int idO0 = 2131820948;	
	public static int idP = 2131820818;
	public static int idP0 = 2131820950;	
	public static int idQ = 2131820822;
	public static int idQ0 = 2131820952;	
	public static int idR = 2131820823;
	public static int idR0 = 2131820954;	
	public static int idS = 2131820824;
	public static int idS0 = 2131820956;	
	public static int idT = 2131820836;
	public static int idT0 = 2131820958;	
	public static int idU = 2131820847;
	public static int idU0 = 2131820969;	
	public static int idV = 2131820848;
	public static int idV0 = 2131820970;	
	public static int idW = 2131820849;
	public static int idW0 = 2131820978;	
	/**
	 * X, Y and Z have no 0-suffixed partner, unlike the letters before them.
	 */
	public static int idX = 2131820850;
	public static int idY = 2131820852;
	public static int idZ = 2131820853;
	
	/**
	 * The lower-case block follows the same pairing, but every letter from a to z, including z,
	 * has both a plain and a 0-suffixed field.
	 */
	public static int idLowerA = 2131820586;
	public static int idLowerA0 = 2131820866;
	public static int idLowerB = 2131820587;
	public static int idLowerB0 = 2131820868;
	public static int idLowerC = 2131820588;
	public static int idLowerC0 = 2131820873;
	public static int idLowerD = 2131820589;
	public static int idLowerD0 = 2131820876;
	public static int idLowerE = 2131820591;
	public static int idLowerE0 = 2131820877;
	public static int idLowerF = 2131820594;
	public static int idLowerF0 = 2131820880;	
	public static int idLowerG = 2131820606;
	public static int idLowerG0 = 2131820882;	
	public static int idLowerH = 2131820607;
	public static int idLowerH0 = 2131820884;	
	public static int idLowerI = 2131820608;
	public static int idLowerI0 = 2131820888;	
	public static int idLowerJ = 2131820657;
	public static int idLowerJ0 = 2131820889;	
	public static int idLowerK = 2131820658;
	public static int idLowerK0 = 2131820890;	
	public static int idLowerL = 2131820660;
	public static int idLowerL0 = 2131820897;	
	public static int idLowerM = 2131820662;
	public static int idLowerM0 = 2131820898;	
	public static int idLowerN = 2131820665;
	public static int idLowerN0 = 2131820899;	
	public static int idLowerO = 2131820666;
	public static int idLowerO0 = 2131820900;	
	public static int idLowerP = 2131820667;
	public static int idLowerP0 = 2131820901;	
	public static int idLowerQ = 2131820674;
	public static int idLowerQ0 = 2131820902;	
	public static int idLowerR = 2131820675;
	public static int idLowerR0 = 2131820903;	
	public static int idLowerS = 2131820676;
	public static int idLowerS0 = 2131820905;	
	public static int idLowerT = 2131820677;
	public static int idLowerT0 = 2131820907;
	public static int idLowerU = 2131820679;
	public static int idLowerU0 = 2131820908;	
	public static int idLowerV = 2131820700;
	public static int idLowerV0 = 2131820909;	
	public static int idLowerW = 2131820716;
	public static int idLowerW0 = 2131820911;	
	public static int idLowerX = 2131820725;
	public static int idLowerX0 = 2131820913;	
	public static int idLowerY = 2131820727;
	public static int idLowerY0 = 2131820914;	
	public static int idLowerZ = 2131820730;
	public static int idLowerZ0 = 2131820915;

	/**
	 * This is written with the fully qualified R class, which is the same class imported above, so
	 * it reads the same constant a plain R.string reference would.
	 */
	public static int networkError = com.obsavel.tapslide.R.string.network_connect_error;

	/**
	 * From here on, each value is whatever the named R.string field holds, not a literal, so
	 * renaming or removing that string resource breaks compilation of this class.
	 */
	public static int configTextEmptyTip = R.string.config_text_empty_tip;
	public static int mediaLimitMessage = R.string.media_limit_message;
	public static int nameEmptyTip = R.string.name_empty_tip;
	public static int nameInvalidTip = R.string.name_invalid_tip;
	public static int versionLabel = R.string.version_label;
	public static int aboutContent = R.string.about_content;
	public static int notEnoughMemoryTip = R.string.not_enough_memory_tip;
	/**
	 * The field is named progressMessage, but it reads the ad_progress_message string.
	 */
	public static int progressMessage = R.string.ad_progress_message;
	// material store
	public static int networkErrorMessage = com.obsavel.tapslide.R.string.store_network_error;
	/**
	 * networkErrorMessage, networkErrorTip and networkUnavailableTip all start as
	 * store_network_error; reassigning one leaves the other two unchanged.
	 */
	public static int networkErrorTip = com.obsavel.tapslide.R.string.store_network_error;
	public static int networkUnavailableTip = com.obsavel.tapslide.R.string.store_network_error;
	public static int allTagsLabel = com.obsavel.tapslide.R.string.store_all_tags;
	public static int downloadFailed = com.obsavel.tapslide.R.string.store_download_failed;
	/**
	 * This holds the same string as downloadFailed, so one message has two names that can be
	 * reassigned separately.
	 */
	public static int downloadFailedTip = com.obsavel.tapslide.R.string.store_download_failed;
	public static int proMusicTip = com.obsavel.tapslide.R.string.store_pro_music;
	public static int storageFull = com.obsavel.tapslide.R.string.store_storage_full;
	// downloaded music (MaterialMusicSettingFragment)
	public static int settingTitle = R.string.material_music_setting_title;
	/**
	 * Delete prompts are given only for material types 1, 4 and 7; a caller with any other type
	 * finds no field for it in this class.
	 */
	public static int materialType1DeleteTip = R.string.material_type1_delete_tip;
	public static int materialType4DeleteTip = R.string.material_type4_delete_tip;
	public static int materialType7DeleteTip = R.string.material_type7_delete_tip;
	// dialogs (DialogUtils)
	public static int timeRangeHint = R.string.time_range_hint;
	/**
	 * Each of these names one failed time-range condition: an empty field, a bad format, a start
	 * too early, an end too late, or a start after the end.
	 */
	public static int timeFieldEmpty = R.string.time_field_empty;
	public static int timeFormatInvalid = R.string.time_format_invalid;
	public static int startTimeTooEarly = R.string.start_time_too_early;
	public static int endTimeTooLate = R.string.end_time_too_late;
	public static int startAfterEnd = R.string.start_after_end;
	public static int exitBlockedTip = R.string.exit_blocked_tip;
	// my studio
	public static int studioTabFirst = R.string.studio_tab_videos;
	public static int studioTabSecond = R.string.studio_tab_audio;
	public static int selectModeTitle = R.string.select_mode_title;
	public static int myStudioTitle = R.string.my_studio_title;
	// editor
	public static int hl_filter_removed_tip = R.string.hl_filter_removed_tip;
	// mp3
	public static int playFailed = R.string.mp3_play_failed;
	/**
	 * Each mp3 field reads an mp3_-prefixed string, and two of them use snake_case names unlike
	 * the rest.
	 */
	public static int trimTooShort = R.string.mp3_trim_too_short;
	public static int save_path_label = R.string.mp3_save_path_label;
	public static int storage_not_enough = R.string.mp3_storage_not_enough;
}
