/*
 * A routing screen with no layout of its own. onCreate copies the incoming intent, points it at
 * the next screen and finishes at once. In the background case it stays open, bound to the export
 * service, and turns the back key into a cancel request. onDestroy releases that binding and
 * clears the static reference.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obsavel.videoeditor.service.FxBgExportService;

import hl.productor.fxlib.FxConfig;

/**
 * Where the editor's exports go: with "path" (an export the editor finished) it hands the extras
 * on to the result page, ShareResultActivity; with "exporttype" "4" (a full export) to the export
 * screen, FullScreenExportActivity, or, with FxConfig.backgroundExport set, to FxBgExportService,
 * which exports in a window of its own and closes this screen when it is done.
 */
public class ShareActivity extends Activity {
    /** The open share screen, if any; the editor closes it before a new export unless keepAlive is set. */
    public static ShareActivity instance;
    public boolean keepAlive = false;
    /** Whether the exported project has music; the export screen sets it, the result page reads it. */
    public static boolean hasMusic = false;
    /** The background export's messenger: 2 asks it to cancel (back key). */
    private Messenger exportService;
    private final ServiceConnection exportConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            exportService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            exportService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The copy keeps every extra, so the next screen receives the same path or export
        // settings.
        Intent next = new Intent(getIntent());
        // path is checked first, so an intent carrying both path and exporttype goes to the result
        // page.
        if (getIntent().getStringExtra("path") != null) {
            next.setClass(this, ShareResultActivity.class);
            startActivity(next);
        } else if ("4".equals(getIntent().getStringExtra("exporttype")) && FxConfig.backgroundExport) {
            keepAlive = true;
            // The service reaches this screen through this static field, which is set before the
            // bind.
            FxBgExportService.shareActivity = this;
            next.setClass(this, FxBgExportService.class);
            bindService(next, exportConnection, BIND_AUTO_CREATE);
            // Returning here skips finish, so the screen stays alive to hold the binding.
            return;
        } else if ("4".equals(getIntent().getStringExtra("exporttype"))) {
            next.setClass(this, FullScreenExportActivity.class);
            startActivity(next);
        }
        // Intents with neither extra also end here, closing the screen without opening anything.
        finish();
    }

    /** Unbinds the background export once it has handed its file on (or was cancelled). */
    public void releaseExportService() {
        // keepAlive is true only while bound, so the unbind runs at most once even if this method
        // is called again from onDestroy.
        if (keepAlive) {
            keepAlive = false;
            unbindService(exportConnection);
            exportService = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While bound, back only sends the cancel request and does not close the screen.
        if (exportService != null) {
            try {
                exportService.send(Message.obtain(null, 2));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        releaseExportService();
        // Cleared only while it still points here, so a newer share screen's reference survives
        // this one's later destruction.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
