/*
 * Two clip modes, RECT and CONTINUE, with a Kotlin EnumEntries list built from values().
 */
package ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ClipMode {
    RECT,
    CONTINUE;

    private static final EnumEntries LOOKUP = EnumEntriesKt.enumEntries(ClipMode.values());
}
