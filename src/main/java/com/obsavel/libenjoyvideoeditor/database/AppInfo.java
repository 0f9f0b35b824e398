/*
 * Plain holder with public fields; both start null.
 */
package com.obsavel.libenjoyvideoeditor.database;

/**
 * One block of a text: its first line (title) and the lines after it (info).
 */
public class AppInfo {
    public String title;
    public String info;
}
