/*
 * Public fields with no logic; iconRes starts at -1, so an item that has only a Drawable needs no
 * resource.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

/** An app in the result page's share grid: its icon (or an icon resource, -1 for none) and name. */
public class ShareItem {
    public int iconRes = -1;
    public Drawable icon;
    public CharSequence name;
}
