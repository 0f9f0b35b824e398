// Stand-in for the native invisible-watermark encoder (no registry serves it): keeps its tables and properties; marks nothing.
package com.hlstudio.waterm;

import java.util.HashMap;
import java.util.Map;

public class WaterM {
    private final Map<String, Integer> properties = new HashMap<>();
    private String codeTable = "";
    private int[] colorTable = new int[0];

    public void setCodeTable(String table) {
        codeTable = table;
    }

    public void setColorTable(int[] table) {
        colorTable = table.clone();
    }

    public void setPropertyInt(String name, int value) {
        properties.put(name, value);
    }
}
