/*
 * Sizes a SurfaceView for video playback. changeSurfaceSize sets the surface buffer from the
 * player's video size scaled by AspectRatio.fit against the screen, then fits a box of the chosen
 * aspect ratio to the screen and the given view height and writes it into the view's layout
 * params. getFixedSize scales a width and height by one factor so both fit the screen. The class
 * is a singleton with no instance state, and both methods are static.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.range.AspectRatio;

import player.VideoEditorPlayer;

/**
 * 播放器surface尺寸改变
 */

public final class SurfaceUtils {
	public static final SurfaceUtils INSTANCE = new SurfaceUtils();

	private SurfaceUtils() {
	}

	/**
	 * Size types read by changeSurfaceSize: NONE and ORIG use the video's own ratio, while FILL
	 * and unknown values skip the ratio step, so the box is the whole screen.
	 */
	private final static int SURFACE_NONE = 0;
	private final static int SURFACE_FILL = 1;// Fill the parent
	private final static int SURFACE_ORIG = 2;// 视频原始比例
	private final static int SURFACE_4_3 = 3;// 4:3
	private final static int SURFACE_16_9 = 4;// 16:9
	private final static int SURFACE_16_10 = 5;// 16:10

	public static final int changeSurfaceSize(
			Context context,
			VideoEditorPlayer mMediaPlayer, 
			SurfaceView surface,
			int sizeType,
			int height) {
		int mVideoWidth = 0;
		int mVideoHeight = 0;
		
		int surfaceWidth = 0;
		int surfaceHeight = 0;
		
		int sw = 0;
		int sh = 0;
		
		int finalWidth = 0;
		int finalHeight = 0;
		
		// Missing inputs or an unknown video size return height unchanged and leave the view as it
		// is.
		if(null == context || null == mMediaPlayer || null == surface) 
			return height;
		
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();
		if (mVideoWidth <= 0 || mVideoHeight <= 0) 
			return height;
		
		int scaleWidth = 0;
		int scaleHeight = 0;
		if (sizeType == SURFACE_4_3) {
			scaleWidth = 4;
			scaleHeight = 3;
		} else if (sizeType == SURFACE_16_9) {
			scaleWidth = 16;
			scaleHeight = 9;
		} else if (sizeType == SURFACE_16_10) {
			scaleWidth = 16;
			scaleHeight = 10;
		} else if(sizeType == SURFACE_NONE || sizeType == SURFACE_ORIG) {
			scaleWidth = mVideoWidth;
			scaleHeight = mVideoHeight;
		}else{
			scaleWidth = -1;
			scaleHeight = -1;
		}

		DisplayMetrics displayMetriscs = context.getResources().getDisplayMetrics();
		int phoneWidth = displayMetriscs.widthPixels;// 设备的分辨率
		int phoneHeight = displayMetriscs.heightPixels;

		double surfaceWidthDetail = (double) mVideoWidth / (double) phoneWidth;// surface的宽度
		double surfaceHeightDetail = (double) mVideoHeight / (double) phoneHeight;// surface的高度

		//根据surface的原始比例计算出surface在设备上的实际像素
		double aspectRatio = AspectRatio.fit(surfaceWidthDetail, surfaceHeightDetail);
		// The buffer is the video size divided by the factor that AspectRatio.fit returns for the
		// video-to-screen ratio on each axis.
		sw = (int) (mVideoWidth / aspectRatio);
		sh = (int) (mVideoHeight / aspectRatio);
		surface.getHolder().setFixedSize(sw, sh);
		
		// 指定的百分比比例与设备的比例进行一次匹配
		int videoWidthDetail = phoneWidth;// 手机分辨率宽度
		int videoHeightDetail = phoneHeight;// 手机分辨率高度

		if (scaleWidth > 0 && scaleHeight > 0) {
			double scaleWidthDetail = (double) phoneWidth / phoneHeight;
			double scaleDetail = (double) scaleWidth / (double) scaleHeight;
			
			//设备的比例
			//若以设备的宽为基准，则设备的高度为：
			//phoneWidth * scaleHeight/scaleWidth;
			if (scaleWidthDetail > scaleDetail) {
				videoWidthDetail = phoneHeight * scaleWidth / scaleHeight;
			} else {
				videoHeightDetail = phoneWidth * scaleHeight / scaleWidth;
			}
		}
		
		// A height of 0 means the view's current height is measured from its bounds.
		if (height == 0)
			height = surface.getBottom() - surface.getTop();// 视频的高等于SurfaceView的高度
		// A smaller height shrinks the box while keeping its ratio, e.g. height 400 with the 1080
		// x 607 box gives 1080*400/607 = 711 x 400; otherwise the full box is used.
		if (height < videoHeightDetail) {
			surfaceHeight = height;
			surfaceWidth = videoWidthDetail * surfaceHeight / videoHeightDetail;// 计算出视频的宽度
		} else {
			surfaceWidth = videoWidthDetail;// 视频的宽度
			surfaceHeight = videoHeightDetail;// 视频的高度
		}
		
		finalWidth = surfaceWidth;
		finalHeight = surfaceHeight;

		ViewGroup.LayoutParams lp = surface.getLayoutParams();
		lp.width = finalWidth;
		lp.height = finalHeight;
		surface.setLayoutParams(lp);
		surface.invalidate();
		
		// Returns the input height, or the measured one when 0 was passed.
		return height;
	}
		
		/**
		 * Divides both sides by the larger of width/screenWidth and height/screenHeight, so the
		 * result just fits the screen and keeps its ratio: 3840 x 2160 on a 1080 x 2340 screen
		 * uses 3840/1080 ≈ 3.556 and gives about 1080 x 607. Sizes smaller than the screen are
		 * scaled up the same way, and without a context the size is returned unchanged.
		 */
		public static final Point getFixedSize(Context context, int width, int height) {
			if (context == null)
				return new Point(width, height);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			float aspectRatio = Math.max((float) width / metrics.widthPixels,
					(float) height / metrics.heightPixels);
			return new Point((int) (width / aspectRatio),
					(int) (height / aspectRatio));
		}
}
