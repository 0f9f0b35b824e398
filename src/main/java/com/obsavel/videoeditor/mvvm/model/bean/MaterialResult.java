/*
 * Serializable page of materials from the server: the Material list, a resource URL, a return code
 * and the total page count.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能：素材结果实体
 * 
 */

public class MaterialResult implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Stored as reported; nothing here checks it against the size of materiallist.
     */
    private int totalPageNum;
    private ArrayList<Material> materiallist;
    private String resource_url;
    /**
     * Stored as received, with no interpretation in this class.
     */
    private int ret;

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }

    public String getResource_url() {
        return resource_url;
    }

    public int getRet() {
        return ret;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setMateriallist(ArrayList<Material> materiallist) {
        this.materiallist = materiallist;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    @Override
    public String toString() {
        return null;
    }
}
