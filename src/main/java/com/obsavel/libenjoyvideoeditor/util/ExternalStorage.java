/*
 * Maps storage roots: the primary external storage when it exists, and at most one other readable
 * volume under /storage. The map can be empty, and HashMap keeps no order.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Mounted storage roots: "sdCard" is the primary external storage, "externalSdCard" a removable
 * volume under /storage when one is mounted.
 */
public class ExternalStorage {

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.exists()) {
            map.put("sdCard", primary);
        }
        // listFiles is null when /storage is missing or unreadable, which leaves only sdCard in
        // the map.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                // Skips emulated, self and the primary root; the first volume left wins.
                if (volume.canRead() && !volume.getName().equals("emulated") && !volume.getName().equals("self")
                        && (primary == null || !volume.equals(primary))) {
                    map.put("externalSdCard", volume);
                    break;
                }
            }
        }
        return map;
    }
}
