/*
 * Clears a filter or video-collage effect from a MediaClip in place and reports whether anything
 * changed.
 */
package app.common;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

public abstract class MediaClipUtil {
	
	/**
	 * 移除滤镜
	 * @param mediaClip 片段
	 * @param fxLowName 滤镜名称
	 * @return 移除成功,返回true, 未做改变,返回false
	 */
	public static boolean clearFilterEffect(final MediaClip mediaClip, final String fxLowName) {
		if (mediaClip == null || fxLowName == null) {
			return false;
		}
		//移除滤镜
		if (mediaClip.filterEffectPath != null) {
			// Case-insensitive substring test; for example the name "sepia" matches a path ending
			// in "Sepia.zip", and the clip is then reset to no filter, ID -1 and an empty path.
			if (mediaClip.filterEffectPath.toLowerCase().contains(fxLowName.toLowerCase())) {
				mediaClip.hasFiterEffect = false;
				mediaClip.fiterEffectID = -1;
				mediaClip.filterEffectPath = "";
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 移除视频天格特效
	 * @param mediaClip 片段
	 * @return 移除成功,返回true, 未做改变,返回false
	 */
	public static boolean clearVideoCollageEffect(final MediaClip mediaClip) {
		if (mediaClip == null) {
			return false;
		}
		boolean isChanged = false;
		if (mediaClip.isVideoCollageClip) {
			mediaClip.isVideoCollageClip = false;
			isChanged = true;
		}
		// Either a set flag or a non-empty path alone is enough for true.
		if (mediaClip.videoCollageEffectPath != null && 
				!mediaClip.videoCollageEffectPath.isEmpty()) {
			mediaClip.videoCollageEffectPath = null;
			isChanged = true;
		} 
		return isChanged;
	}
	
}
