/*
 * Swipe directions NONE, LEFT and RIGHT, with a Kotlin EnumEntries list built from values();
 * OnStateChangeListener receives them.
 */
package ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SwipeDirection {
    NONE,
    LEFT,
    RIGHT;

    private static final EnumEntries LOOKUP = EnumEntriesKt.enumEntries(SwipeDirection.values());
}
