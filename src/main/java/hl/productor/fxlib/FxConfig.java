/*
 * Process-wide mutable settings kept in public static fields, which editor and export code read
 * and set without synchronization. Next to them are persistent flags stored in one private
 * SharedPreferences file. Each accessor opens that file by name on every call. Setters use apply,
 * so the new value is visible in memory at once while the disk write happens in the background.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.graphics.Color;

import render.EditorConfig;

/**
 * The editor's preview and export settings. Codec, aspect and exporting flags live in
 * render.EditorConfig, which the engine reads.
 */
public class FxConfig {

	/** The preview plays on its own after each refresh; a refresh then needs an explicit reset. */
	public static boolean autoPlay = true;
	public static boolean autoPlayPreview = true;

	/** Background: 1 white, 2 black, 3 custom (falls back to 2 where unsupported). */
	public static int backgroundMode = 2;
	/**
	 * Black by default, matching backgroundMode 2 and backgroundColorType 2.
	 */
	public static int backgroundColor = Color.BLACK;
	public static int backgroundColorType = 2;
	public static boolean isBackgroundBlur = false;
	public static boolean customBackground = false;
	public static boolean customBackgroundSupported = true;
	public static boolean transparencyEnabled = false;

	public static boolean fixedOutputRatio = false;
	public static boolean quickExport = false;
	public static boolean backgroundExport = false;
	public static boolean muxTranscodeEnabled = false;
	public static int maxVideoWidth = 1920;
	/**
	 * 1088 is a multiple of 16 (68 × 16), while 1080 is not.
	 */
	public static int maxVideoHeight = 1088;

	/** With a network, 0 turns hardware decoding on and 1 hardware encoding. */
	public static int hwCodecMode = 0;
	/** 0 until the engine has been started for the editor. */
	public static int initState = 0;
	public static boolean needReinit = false;
	public static boolean isInterrupted = false;
	public static boolean isRenderPaused = false;
	public static boolean renderThreadEnabled = false;
	/** Seek the video while a drag still stays on one clip. */
	public static boolean fastSeekEnabled = false;

	/** Full-screen export: the longer output side at quality 2 and 3, and its size kept while raised to 1080. */
	public static int videoOutputWidth = 1080;
	public static int videoOutputHeight = 1920;
	public static int videoOutputWidthBak = 0;
	public static int videoOutputHeightBak = 0;
	/** Full-screen export at quality 1: the output cap by aspect ratio (the engine's short side at quality 1). */
	public static int outputSizeForRatioBelow13 = 720;
	public static int outputSizeForRatioBelow17 = 720;
	public static int outputSizeForWideRatio = 720;
	/** Encoder bitrate mode; 2 is constant bitrate, tried after a hardware encoder error. */
	public static int bitrateMode = 0;

	/** Whether the export screen shows its details (debug builds). */
	public static boolean isShowExportInfo(Context context) {
		// Uses the app-private preferences file "fx_config". A key that was never written reads as
		// false.
		return context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).getBoolean("show_export_info", false);
	}

	public static void setShowExportInfo(Context context, boolean show) {
		context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).edit().putBoolean("show_export_info", show).apply();
	}

	/** Whether an export with the hardware encoder has succeeded on this device. */
	public static boolean isHwExportSucceeded(Context context) {
		// False until it is set, so a fresh install counts as never having exported with the
		// hardware encoder.
		return context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).getBoolean("hw_export_succeeded", false);
	}

	public static void setHwExportSucceeded(Context context, boolean succeeded) {
		context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).edit().putBoolean("hw_export_succeeded", succeeded).apply();
	}

	/** Whether the result page has told once that Facebook may mute music it holds rights to. */
	public static boolean isFacebookTipShown(Context context) {
		return context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).getBoolean("facebook_tip_shown", false);
	}

	public static void setFacebookTipShown(Context context, boolean shown) {
		context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).edit().putBoolean("facebook_tip_shown", shown).apply();
	}

	/** Whether the background export hides its "background" button (0: shown). */
	public static int getHideBackstage(Context context, int def) {
		// The caller's default is returned while the key is unset. This class has no setter for
		// the key.
		return context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).getInt("hide_backstage", def);
	}

	/** Whether the background export's going-home tip is turned off. */
	public static boolean isBackgroundTipDisabled(Context context) {
		// A missing key reads as false, so the tip is on by default.
		return context.getSharedPreferences("fx_config", Context.MODE_PRIVATE).getBoolean("background_tip_disabled", false);
	}

	/** Slow-export statistics are gathered in debuggable builds only. */
	public static boolean shouldReportStats(Context context) {
		// Delegates to EditorConfig, so this check reads no preference.
		return EditorConfig.isDebugMode(context);
	}
}
