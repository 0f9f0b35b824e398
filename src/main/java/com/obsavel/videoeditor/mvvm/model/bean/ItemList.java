/*
 * Serializable category item made of an id, a display name, a preview image name, a sort number
 * and a version code, each with a plain getter and setter.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;

public class ItemList implements Serializable {
    /**
     * Fixed value, so serialized instances stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id
     */
    private int id;

    /**
     * 分类项目名称
     */
    private String item_name;

    /**
     * 分类项目预览图片名称
     */
    private String item_url;

    /**
     * 排序号
     */
    private int sort;

    /**
     * 版本号
     */
    private int ver_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_url() {
        return item_url;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    /**
     * The sort number is stored as received; nothing in this class orders items by it.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

}
