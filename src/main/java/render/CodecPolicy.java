/*
 * Sets EditorConfig's hardware codec flags from RenderConfig's choices, masked by EditorConfig's
 * unsupported flags: a codec is on only when chosen and not marked unsupported.
 */
package render;

/**
 * Carries the app's hardware codec choice (RenderConfig, set by the editor and the export) into
 * the engine settings an export reads.
 */
public class CodecPolicy {
	public static void apply() {
		EditorConfig.useHwEncoder = RenderConfig.isUseHwEncoder && !EditorConfig.hwEncoderUnsupported;
		EditorConfig.useHwDecoder = RenderConfig.isUseHwDecoder && !EditorConfig.hwDecoderUnsupported;
	}
}
