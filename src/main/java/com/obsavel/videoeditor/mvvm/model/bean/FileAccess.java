/*
 * Writes bytes into a file opened in read-write mode, starting at a chosen offset, under a lock so
 * writers do not overlap.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccess implements Serializable {
    private long nPos;
    private RandomAccessFile oSavedFile;

    public FileAccess() throws IOException {
        this("", 0);
    }

    public FileAccess(String sName, long nPos) throws IOException {
        oSavedFile = new RandomAccessFile(sName, "rw");
        this.nPos = nPos;
        // The first write starts at this offset, and each write moves the position forward by its
        // length.
        oSavedFile.seek(nPos);
    }

    /**
     * Synchronized so concurrent callers cannot interleave within one write; it returns nLen
     * unchanged.
     */
    public synchronized int write(byte[] b, int nStart, int nLen) throws IOException {
        oSavedFile.write(b, nStart, nLen);
        return nLen;
    }

    public synchronized void close() throws IOException {
        oSavedFile.close();
    }
}
