/*
 * Enumerates four file categories, each carrying an integer code; the other category uses 0, and
 * image, video and audio use 1 to 3.
 */
package app.common;

public enum FileType {
    FILE_TYPE_IMAGE(1),
    FILE_TYPE_VIDEO(2),
    FILE_TYPE_AUDIO(3),
    FILE_TYPE_OTHER(0);
    
    /**
     * All constants in declaration order (Kotlin's enum entries).
     */
    private static final kotlin.enums.EnumEntries<FileType> typeLookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private int typeCode;

    private FileType(int i10) {
        this.typeCode = i10;
    }
}
