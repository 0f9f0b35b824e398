/*
 * List item data holding an id, label text, drawable reference, path, music id, position and
 * download or lock flags, plus an optional Material. Only isSelected and material are private;
 * every other field is public, so the getters and setters are plain pass-throughs.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

public class SimpleInf {
    private boolean isSelected;
    public int id;
    public String text;
    public int drawable;
    public String path;
    public int music_id;
    public int selectPosition;// 选中所在的位置， 用于蜜蜂、柔光叠加的的getview方法


    public int verCode;
    public int isDown;// 1 下载过了， 0 没下载过
    /**
     * verCode, isLock and drawable have no accessors and are read and written only as public
     * fields.
     */
    public int isLock;
    private Material material;

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int getIsDown() {
        return isDown;
    }

    public void setIsDown(int isDown) {
        this.isDown = isDown;
    }
}
