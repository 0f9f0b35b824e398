/*
 * Ties a MediaClip to the renderer that shows it, by one of two paths. An image is decoded from
 * uri and placed by MediaPinLayoutHelper into the renderer when needed. A video gets a TLSource
 * from the host in attachTimeline; render then draws the texture the engine gives for cropIndex at
 * the current time. releaseImage and detachTimeline undo those two paths.
 */
package render;

import android.graphics.Bitmap;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import app.render.BitmapHelper;
import app.render.MediaPinLayoutHelper;
import hl.productor.aveditor.TLSource;
import timeline.TimelineHost;

/**
 * One clip on screen: its renderer, its placement (crop, size, rotation) and, for video, its
 * source on the timeline the engine decodes from.
 */
public class MediaPin {
	public MediaClip clip;
	public MediaType mediaType = MediaType.Unknown;
	public TextureRenderer renderer;
	/** Index of the clip in the project, from 1. */
	public int cropIndex;
	public int topLeftX, topLeftY, adjustWidth, adjustHeight, picWidth, picHeight;
	public int rotation, videoRotation;
	/** Placement changed: the frame must be laid out again. */
	public boolean paused = false;
	/** The image is loaded into the renderer. */
	public boolean needsRedraw = false;
	private String uri;
	private MediaClip overlayClip;
	private TimelineHost host;
	private TLSource source;
	private final MediaPinLayoutHelper layout = new MediaPinLayoutHelper();

	/**
	 * Sample size bringing an image of w x h under the editor's size limit, halving at most
	 * maxSteps times: {sample size, width, height}.
	 */
	public static int[] computeSampleSizes(int w, int h, int maxSteps) {
		int sample = 1;
		int limit = EditorConfig.getSizeLimit(true);
		// Example: 4000 x 3000 with maxSteps 3 and the 1920 limit goes 4000 to 2000 to 1000 and
		// stops, giving {4, 1000, 750}.
		for (int i = 0; i < maxSteps && Math.max(w, h) / sample > limit; i++) {
			sample *= 2;
		}
		// With maxSteps 0 the sample stays 1 and the size is returned unchanged.
		return new int[]{sample, w / sample, h / sample};
	}

	public String getPath(boolean cached) {
		return cached || clip == null ? uri : clip.path;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType type) {
		mediaType = type;
	}

	public void setClip(MediaClip clip) {
		this.clip = clip;
	}

	public void setOverlayClip(MediaClip clip) {
		overlayClip = clip;
	}

	public TextureRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(TextureRenderer renderer) {
		this.renderer = renderer;
	}

	public void setRotation(boolean flipped, int degrees) {
		videoRotation = degrees;
		// videoRotation is stored even without a renderer; the flip and wrap mode reach only a
		// renderer already set.
		if (renderer == null) return;
		renderer.setFlipped(flipped);
		renderer.setWrapMode(degrees);
	}

	/** Video and video stickers decode from a source on the host's timeline. */
	public void attachTimeline(TimelineHost host) {
		// Returns early for images, for a pin without a clip, and when a source is already
		// attached, so a second call adds no duplicate source.
		if (mediaType == MediaType.Image || clip == null || source != null) return;
		// Kept so detachTimeline removes the source from the same host that added it.
		this.host = host;
		source = host.addVideoSource(clip.path, clip.startTime, clip.endTime,
				clip.getGVideoClipStartTime(), clip.getGVideoClipEndTime());
		// addVideoSource may give null; the pin then has no source, and render draws nothing for
		// it.
		if (source != null) source.setSpeed(clip.videoPlaySpeed);
	}

	public void detachTimeline() {
		if (source != null) {
			// Removed from the host before it is released; clearing source lets attachTimeline add
			// a fresh one.
			host.removeVideoSource(source);
			source.release();
			source = null;
		}
	}

	/** The clip's sound level, 0..1: the view passes videoVolume / 100 here (see MyView.initVolume). */
	public void setSpeed(float level) {
		if (source != null) source.setVolume(level);
	}

	/**
	 * Draws the pin's current frame into its renderer: an image once, until released; a video frame
	 * from the engine at the frame's time. False when there was nothing to draw.
	 */
	public boolean render(RenderMode mode, RenderParams rp) {
		if (renderer == null) return false;
		if (mediaType == MediaType.Image) {
			// Decodes only when nothing is loaded yet or paused asks for a new layout; otherwise
			// the texture already loaded is reused.
			if (!needsRedraw || paused) {
				Bitmap bitmap = GlTexture.decodeFile(uri);
				// A failed decode leaves needsRedraw as it was but still clears paused, so later
				// frames retry only if nothing was ever loaded.
				if (bitmap != null) {
					layout.setMediaType(mediaType);
					layout.setRotation(rotation);
					layout.setSourceSize(bitmap.getWidth(), bitmap.getHeight());
					// Uses GlUtil's shared frame size, which must be set before an image pin
					// renders.
					layout.setViewSize(GlUtil.viewWidth, GlUtil.viewHeight);
					layout.setPin(topLeftX, topLeftY, adjustWidth, adjustHeight, picWidth, picHeight);
					BitmapHelper frame = new BitmapHelper(bitmap);
					// A crop (the user's pan and zoom) draws just that part; otherwise the whole image.
					needsRedraw = layout.isLayoutValid() ? renderer.loadFrame(frame, true)
							: renderer.drawFrame(frame, layout.getCropX(), layout.getCropY(), layout.getCropWidth(), layout.getCropHeight());
					// Released right after the load, whether or not the renderer took the frame.
					frame.release();
				}
				paused = false;
			}
			return needsRedraw;
		}
		// Video needs an attached source and the engine's per-frame parameters, else nothing is
		// drawn.
		if (source == null || rp == null || rp.renderParam == null) return false;
		// Looks up this clip's texture by cropIndex at the current presentation time in
		// microseconds.
		int texture = rp.renderParam.getTextureId(cropIndex, rp.renderParam.getCurrentPtsUs());
		// Ids of 0 or below are not GL textures, so nothing is drawn.
		if (texture <= 0) return false;
		renderer.drawSimple(texture, picWidth, picHeight);
		return true;
	}

	/** Frees the decoded image; it is loaded again when next shown. */
	public void releaseImage() {
		// needsRedraw false is what makes the next image render decode again.
		needsRedraw = false;
		if (renderer != null) renderer.destroy();
	}
}
