/*
 * A serializable bean for one category. name and icon_url are only read, while id and both version
 * codes can be changed. Comparing old_code with ver_code shows whether the local copy lags the
 * server's, for example 2 against 3.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;

/**
 * A music category of the material store; old_code is the version stored locally, ver_code the
 * server's.
 */
public class MaterialCategory implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String icon_url;
    private int ver_code;
    private int old_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getOld_code() {
        return old_code;
    }

    public void setOld_code(int old_code) {
        this.old_code = old_code;
    }
}
