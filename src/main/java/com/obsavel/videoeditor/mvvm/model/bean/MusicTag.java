/*
 * A plain serializable pair of id and name, both settable. The fixed serialVersionUID lets stored
 * tags be read back after compatible changes to the class.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;

/**
 * A music tag; its id is the category_type the music list asks for.
 */
public class MusicTag implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
