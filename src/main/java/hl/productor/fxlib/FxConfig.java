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

	/** Slow-export statistics are gathered in debuggable builds only. */
	public static boolean shouldReportStats(Context context) {
		return EditorConfig.isDebugMode(context);
	}
}
