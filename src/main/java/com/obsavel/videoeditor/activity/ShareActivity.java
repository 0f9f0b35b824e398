package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where the editor's exports go: with "path" (an export the editor finished) it hands the extras
 * on to the result page, ShareResultActivity; with "exporttype" "4" (a full export) to the export
 * screen, FullScreenExportActivity.
 */
public class ShareActivity extends Activity {
    /** The open share screen, if any; the editor closes it before a new export unless keepAlive is set. */
    public static ShareActivity instance;
    public boolean keepAlive = false;
    /** Whether the exported project has music; the export screen sets it, the result page reads it. */
    public static boolean hasMusic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent next = new Intent(getIntent());
        if (getIntent().getStringExtra("path") != null) {
            next.setClass(this, ShareResultActivity.class);
            startActivity(next);
        } else if ("4".equals(getIntent().getStringExtra("exporttype"))) {
            next.setClass(this, FullScreenExportActivity.class);
            startActivity(next);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
