// Stand-in for the native scene/FX engine's Java wrapper (its library is not available): keeps the
// ids and glyphs it is given, draws nothing.
package com.example.fxelibrary;

import android.graphics.Bitmap;

import java.util.HashSet;

public class FXEngine {
    private int nextId = 1;
    private int scene = -1;
    private final HashSet<Long> glyphs = new HashSet<>();

    public int resetContextData() {
        glyphs.clear();
        return 0;
    }

    public int drawScene(float time) {
        return scene >= 0 ? 0 : -1;
    }

    public int setScene(int id) {
        scene = id;
        return 0;
    }

    /** Gives the scene an id when the file exists, else -1. */
    public int loadSceneFromFile(String path) {
        return path != null && new java.io.File(path).isFile() ? nextId++ : -1;
    }

    public int setBitmapNativeID(int bitmapId, int slotId) {
        return 0;
    }

    public int createFontObject(String name) {
        return nextId++;
    }

    public int createBitmapFromNative(int width, int height, int id) {
        return nextId++;
    }

    public int setBitmapSlot(int bitmapId, int slotId) {
        return 0;
    }

    public void clientMatrixOperation(float[] matrix) {
    }

    /** 1 once the glyph of this font was added, else 0. */
    public int checkGlyphData(int fontId, int codepoint) {
        return glyphs.contains(((long) fontId << 32) | codepoint) ? 1 : 0;
    }

    public void addGlyphData(int fontId, int codepoint, Bitmap glyph, float[] metric) {
        glyphs.add(((long) fontId << 32) | codepoint);
    }

    public int setTextSlotWithFont(int slotId, int fontId, float boxSize, String text) {
        return 0;
    }
}
