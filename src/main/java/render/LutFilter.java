package render;

import android.graphics.Bitmap;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import java.io.File;

/**
 * A filter material: a 512 x 512 colour lookup image (8 x 8 tiles of 64 x 64) per aspect level,
 * mixed with the frame by the clip's filter strength.
 */
public class LutFilter extends Effect {
	private final String lutPath;
	private MediaClip clip;
	private final ShaderProgram program = new ShaderProgram("",
			"uniform float strength;\n" +
			"void main(){\n" +
			"vec4 c = texture2D(hl_images[0], hlf_texcoord);\n" +
			"float b = c.b * 63.0;\n" +
			"vec2 q1 = vec2(floor(floor(b) - 8.0 * floor(floor(b) / 8.0)), floor(floor(b) / 8.0));\n" +
			"vec2 q2 = vec2(floor(ceil(b) - 8.0 * floor(ceil(b) / 8.0)), floor(ceil(b) / 8.0));\n" +
			"vec2 t = vec2(0.5 / 512.0 + (63.0 / 512.0) * c.r, 0.5 / 512.0 + (63.0 / 512.0) * c.g);\n" +
			"vec4 l1 = texture2D(hl_images[1], q1 * 0.125 + t);\n" +
			"vec4 l2 = texture2D(hl_images[1], q2 * 0.125 + t);\n" +
			"vec4 l = mix(l1, l2, fract(b));\n" +
			"gl_FragColor = mix(c, vec4(l.rgb, c.a), strength);\n" +
			"}\n");
	private final FloatPair quad = new FloatPair(2.0f, 2.0f);
	private TextureRenderer lut;

	private LutFilter(String lutPath) {
		this.lutPath = lutPath;
	}

	/** The material's lookup for this aspect level (level 1 when missing), or null without one. */
	public static LutFilter create(String path, int level) {
		if (path == null) return null;
		File file = new File(path);
		if (file.isDirectory()) {
			file = new File(path, level + ".png");
			if (!file.exists()) file = new File(path, "1.png");
		}
		return file.isFile() ? new LutFilter(file.getPath()) : null;
	}

	public void setClip(MediaClip clip) {
		this.clip = clip;
	}

	public MediaClip getClip() {
		return clip;
	}

	/** Loads the lookup image into a texture. */
	public void load() {
		Bitmap bitmap = GlTexture.decodeFile(lutPath);
		if (bitmap == null) return;
		lut = new TextureRenderer();
		lut.loadBitmap(bitmap, false);
		bitmap.recycle();
	}

	@Override
	protected void render(float time) {
		program.activate();
		program.setFloat("strength", clip != null ? clip.filterPower : 1.0f);
		program.setFxFrame(0, slots[0]);
		program.setFxFrame(1, lut);
		quad.draw();
		program.deactivate();
	}
}
