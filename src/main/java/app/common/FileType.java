package app.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FileType {
    FILE_TYPE_IMAGE(1),
    FILE_TYPE_VIDEO(2),
    FILE_TYPE_AUDIO(3),
    FILE_TYPE_OTHER(0);
    
    /**
     * Builds a lookup over all constants, keyed by the code each is given.
     */
    private static final EnumEntries typeLookup = EnumEntriesKt.enumEntries(values());
    private int typeCode;

    /**
     * Codes are not in declaration order: OTHER is 0 although it is declared last.
     */
    private FileType(int i10) {
        this.typeCode = i10;
    }
}
