/*
 * Playback states UNSPECIFIED, PLAY, PAUSE and STOP, with a Kotlin EnumEntries list built from
 * values().
 */
package ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlayState {
    UNSPECIFIED,
    PLAY,
    PAUSE,
    STOP;

    private static final EnumEntries LOOKUP = EnumEntriesKt.enumEntries(PlayState.values());
}
