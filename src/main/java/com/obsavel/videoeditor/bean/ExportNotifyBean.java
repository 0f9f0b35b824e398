/*
 * Plain data holder with public fields and no logic; each field stays null or 0 until the sender
 * fills it.
 */
package com.obsavel.videoeditor.bean;

/**
 * What the export notification shows.
 */
public class ExportNotifyBean {
    public String title;
    public int progress;
    public String speedStr;
    public String exportInfo;
    public String tip;
    /** Screen opened by a tap, relative to com.obsavel.videoeditor (e.g. "activity.ShareActivity"); null for none. */
    public String clsName;
}
