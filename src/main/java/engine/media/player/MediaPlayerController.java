/*
 * Holds process-wide static flags and a handler, with no methods and no synchronization, so every
 * class that reads or sets them shares this one mutable state.
 */
package engine.media.player;

import android.os.Handler;

/**
 * The player's export flags, shared by the editor and the export screens.
 */
public class MediaPlayerController {
    /** The renderer draws for the encoder instead of the screen. */
    public static boolean outPutMode = false;
    /** An export was asked for and waits for the renderer. */
    public static boolean outPutPending = false;
    public static boolean exportStarted = false;
    public static boolean exportMode = false;
    /** Frames are still being handed to the hardware encoder. */
    public static boolean encodeFrameIsNotEnded = false;
    /** The editor's handler, told of playback and export events. */
    public static Handler playerHandler;
}
