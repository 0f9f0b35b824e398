// Stand-in for the native FX scene engine (libMobileFXV2, no registry serves it): keeps the scene, bitmap, font and glyph state; draws nothing.
package com.example.fxelibrary;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FXEngine {
    private final Map<Integer, String> scenes = new HashMap<>();
    private final Map<Integer, Integer> bitmapSlots = new HashMap<>();
    private final Map<Integer, String> textSlots = new HashMap<>();
    private final Map<String, Integer> fonts = new HashMap<>();
    private final Set<Long> glyphs = new HashSet<>();
    private final float[] matrix = new float[16];
    private int currentScene = -1;
    private int nextBitmapId = 1;

    public int resetContextData() {
        bitmapSlots.clear();
        glyphs.clear();
        return 0;
    }

    /** Returns the scene drawn, -1 with none set. */
    public int drawScene(float time) {
        return scenes.containsKey(currentScene) ? currentScene : -1;
    }

    public int setScene(int id) {
        if (!scenes.containsKey(id)) {
            return -1;
        }
        currentScene = id;
        return 0;
    }

    /** Returns the new scene id. */
    public int loadSceneFromFile(String path) {
        int id = scenes.size() + 1;
        scenes.put(id, path);
        return id;
    }

    public int setBitmapNativeID(int bitmapId, int slotId) {
        bitmapSlots.put(slotId, bitmapId);
        return 0;
    }

    public int createFontObject(String fontName) {
        Integer id = fonts.get(fontName);
        if (id == null) {
            id = fonts.size() + 1;
            fonts.put(fontName, id);
        }
        return id;
    }

    public int createBitmapFromNative(int width, int height, int id) {
        return id > 0 ? id : nextBitmapId++;
    }

    public int setBitmapSlot(int bitmapId, int slotId) {
        return setBitmapNativeID(bitmapId, slotId);
    }

    public void clientMatrixOperation(float[] m) {
        System.arraycopy(m, 0, matrix, 0, Math.min(m.length, 16));
    }

    /** 1 when the glyph of this font was added before. */
    public int checkGlyphData(int fontId, int codepoint) {
        return glyphs.contains(((long) fontId << 32) | codepoint) ? 1 : 0;
    }

    public void addGlyphData(int fontId, int codepoint, Bitmap glyph, float[] metric) {
        glyphs.add(((long) fontId << 32) | codepoint);
    }

    public void setTextSlotWithFont(int slotId, int fontId, float boxSize, String text) {
        textSlots.put(slotId, text);
    }
}
