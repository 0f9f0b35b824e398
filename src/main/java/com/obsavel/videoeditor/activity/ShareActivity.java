package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavel.libenjoyvideoeditor.EnVideoExport;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.tapslide.R;

import app.common.FileHelper;
import app.common.StoragePaths;

/**
 * The export screen: exports the project handed over by the editor ("serializableImgData",
 * "glViewWidth", "glViewHeight", "exportvideoquality") through the engine and shows the file; an
 * intent with "path" comes from an export the editor finished itself.
 */
public class ShareActivity extends Activity implements IExportListener {
    /** The open share screen, if any; the editor closes it before a new export unless keepAlive is set. */
    public static ShareActivity instance;
    /** Set while this screen's export runs. */
    public boolean keepAlive = false;
    private ProgressBar progressBar;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        statusText = new TextView(this);
        root.addView(progressBar);
        root.addView(statusText);
        setContentView(root);
        String path = getIntent().getStringExtra("path");
        MediaDatabase project = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (path != null || project == null) {
            onExportFinish(path);
            return;
        }
        String dir = StoragePaths.getFFVideoDir(1);
        FileHelper.ensureDirectory(dir);
        keepAlive = true;
        statusText.setText(R.string.export_output_title);
        new EnVideoExport(this, project, getIntent().getIntExtra("glViewWidth", 0), getIntent().getIntExtra("glViewHeight", 0), 30,
                getIntent().getIntExtra("exportvideoquality", 1), dir + StoragePaths.getVideoFileName(this), false, this).startExportVideo();
    }

    @Override
    public void onExportUpdateProcess(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onExportFinish(final String path) {
        keepAlive = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(path == null ? 0 : 100);
                statusText.setText(path == null ? getString(R.string.export_output_fail) : path);
            }
        });
    }

    @Override
    public void onExportStop() {
        onExportFinish(null);
    }

    @Override
    public void onExportUnException(String exInfo) {
        onExportFinish(null);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
