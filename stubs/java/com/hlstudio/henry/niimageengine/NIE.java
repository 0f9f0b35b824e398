// Stand-in for the native collage layout engine (no registry serves it): keeps each image's position, scale and rotation; draws nothing.
package com.hlstudio.henry.niimageengine;

import java.util.HashMap;
import java.util.Map;

public class NIE {
    // per image: x, y, scale, rotation
    private final Map<Integer, float[]> transforms = new HashMap<>();
    private final float[] background = new float[4];
    private int backgroundMode;
    private int mode;
    private int viewWidth;
    private int viewHeight;
    private boolean started;

    public void start() {
        started = true;
    }

    public void CreateClassicalLayoutApplicaton() {
        transforms.clear();
    }

    public void ResetTransform() {
        transforms.clear();
    }

    public void ResetTransformImage(int index) {
        transforms.remove(index);
    }

    public void setBackgroundMode(int m) {
        backgroundMode = m;
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        background[0] = r;
        background[1] = g;
        background[2] = b;
        background[3] = a;
    }

    public void SetViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public void SetImageWithTexture(int index, int w, int h, int textureId) {
        transform(index);
    }

    private float[] transform(int index) {
        float[] t = transforms.get(index);
        if (t == null) {
            t = new float[]{0f, 0f, 1f, 0f};
            transforms.put(index, t);
        }
        return t;
    }

    public float[] GetPosition(int index) {
        float[] t = transform(index);
        return new float[]{t[0], t[1]};
    }

    public float GetScale(int index) {
        return transform(index)[2];
    }

    public float GetRotation(int index) {
        return transform(index)[3];
    }

    public void SetPosition(int index, float x, float y) {
        transform(index)[0] = x;
        transform(index)[1] = y;
    }

    public void SetScale(int index, float scale) {
        transform(index)[2] = scale;
    }

    public void SetRotation(int index, float rotation) {
        transform(index)[3] = rotation;
    }

    public void Preview() {
    }

    public void setMode(int m) {
        mode = m;
    }

    public void AddDataItemsFromFile(String path) {
    }
}
