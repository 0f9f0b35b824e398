/*
 * Vertical alignments TOP, CENTER and BOTTOM, with a Kotlin EnumEntries list built from values().
 */
package ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VerticalAlign {
    TOP,
    CENTER,
    BOTTOM;

    private static final EnumEntries LOOKUP = EnumEntriesKt.enumEntries(VerticalAlign.values());
}
