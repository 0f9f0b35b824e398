/*
 * Caches three file-existence checks as boolean switches. Each check returns false right away when
 * the MD5 of sec() ends with a fixed suffix.
 */
package com.obsavel.libenjoyvideoeditor.util

import com.obsavel.libenjoyvideoeditor.manager.EnFileManager

import app.common.Md5Util

object EnSecurityUtil {
    /**
     * -1 means not yet checked. The first call stores 1 when the marker file is absent and 0 when
     * it exists, and later calls reuse that value without touching the file system.
     */
    private var sampleSetValue = -1
    private var donotAddClipSetValue = -1
    private var timeSetValue = -1
    fun sec(): String {
        return "VideoMaker12345678"
    }

    fun timeSet(): Boolean {
        if (Md5Util.md5(sec()).endsWith("b4e7")) {
            return false
        }
        if (timeSetValue == -1) {
            // Checks the path formed by appending 1 to the cover subtitle style directory; the
            // other two checks use the subtitle style directory.
            timeSetValue = if (!FileUtil.isExistFile(EnFileManager.getCoverSubtitleStyleDir() + "1")) 1 else 0
        }
        return timeSetValue == 1
    }

    fun donotAddClipSet(): Boolean {
        if (Md5Util.md5(sec()).endsWith("b4e7")) {
            return false
        }
        if (donotAddClipSetValue == -1) {
            donotAddClipSetValue = if (!FileUtil.isExistFile(EnFileManager.getSubtitleStyleDir() + "1")) 1 else 0
        }
        return false
    }

    fun sampleSet(): Boolean {
        if (Md5Util.md5(sec()).endsWith("b4e7")) {
            return false
        }
        if (sampleSetValue == -1) {
            sampleSetValue = if (!FileUtil.isExistFile(EnFileManager.getSubtitleStyleDir() + "1")) 1 else 0
        }
        return sampleSetValue == 1
    }
}
