/*
 * Builds a fresh map of storage roots on each call. The primary external storage is always
 * included. A second entry is added only when the SECONDARY_STORAGE environment variable is set
 * and the first path it lists is an existing directory.
 */
package app.common;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the storages: "sdCard" is the primary external storage, "externalSdCard" a removable card
 * named by SECONDARY_STORAGE, when there is one.
 */
public final class StorageChecker {

    private StorageChecker() {
    }

    public static Map<String, File> getStorageMap() {
        Map<String, File> map = new HashMap<>();
        map.put("sdCard", Environment.getExternalStorageDirectory());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            File card = new File(secondary.split(File.pathSeparator)[0]);
            if (card.isDirectory()) {
                map.put("externalSdCard", card);
            }
        }
        return map;
    }
}
