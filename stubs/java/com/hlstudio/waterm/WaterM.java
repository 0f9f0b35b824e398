// Stand-in for the native invisible-watermark encoder's Java wrapper (its library is not available):
// keeps its settings, marks nothing.
package com.hlstudio.waterm;

import java.util.HashMap;

public class WaterM {
    private String codeTable;
    private int[] colorTable;
    private final HashMap<String, Integer> properties = new HashMap<>();

    public void setCodeTable(String table) {
        codeTable = table;
    }

    public void setColorTable(int[] table) {
        colorTable = table;
    }

    public void setPropertyInt(String name, int value) {
        properties.put(name, value);
    }
}
