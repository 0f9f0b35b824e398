/*
 * Holds a single shared timing constant, kept in milliseconds as a long.
 */
package hl.productor.aveditor.ffmpeg;

public class EditorConstants {
    /**
     * Fade-in and fade-out length of an audio clip.
     */
    public static final long FADE_DURATION_MS = 1000L;
}
