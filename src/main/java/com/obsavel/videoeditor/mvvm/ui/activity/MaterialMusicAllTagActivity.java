/*
 * Shows every music tag, grouped, from a signed server request made on a background thread. The
 * adapter receives the caller's pushOpen, add-icon and beat-type extras, so the music screens it
 * opens behave as the caller asked. A pick made on those screens comes back here on request 0 and
 * is passed on unchanged to this activity's own caller.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelor.component.base.BaseActivity;
import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.MaterialMusicTagResult;

import org.json.JSONObject;

import app.adapter.MaterialMusicAllTagAdapter;
import app.common.ToastUtil;
import app.resid.IdRes;
import app.resid.LayoutIds;
import app.resid.ResourceIds;
import report.ReportApi;

/**
 * All music tags by group; a tag opens its music list.
 */
public class MaterialMusicAllTagActivity extends BaseActivity {

    private MaterialMusicAllTagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.materialMusicAllTag);
        ((TextView) findViewById(IdRes.titleView)).setText(ResourceIds.allTagsLabel);
        Intent intent = getIntent();
        adapter = new MaterialMusicAllTagAdapter(this, intent.getBooleanExtra("pushOpen", false),
                intent.getIntExtra("is_show_add_icon", 0), intent.getIntExtra("editorBeatTypeValue", 0));
        ((ListView) findViewById(IdRes.materialListView)).setAdapter(adapter);
        // The network work runs off the main thread, and requestTags returns to it with
        // runOnUiThread.
        new Thread(this::requestTags).start();
    }

    private void requestTags() {
        // This is left empty if the request throws, and showTags then reports a network error.
        String response = "";
        try {
            JSONObject json = new JSONObject();
            json.put("lang", VideoEditorApplication.language);
            json.put("versionCode", VideoEditorApplication.versionCode);
            json.put("pkgName", VideoEditorApplication.packageName);
            response = ReportApi.signRequest("/musicClient/getMusicTagList.htm?", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reassigned response can't be captured by the lambda, so it is copied into an
        // effectively final local first.
        String body = response;
        runOnUiThread(() -> showTags(body));
    }

    private void showTags(String response) {
        MaterialMusicTagResult result = response.isEmpty() ? null : new Gson().fromJson(response, MaterialMusicTagResult.class);
        // Only retCode 1 counts as success; anything else keeps the current list and shows the
        // error toast.
        if (result == null || result.getRetCode() != 1) {
            ToastUtil.showResource(ResourceIds.networkErrorMessage);
            return;
        }
        // The list is cleared before adding, so the adapter holds only this response's tags.
        adapter.clearList();
        adapter.addTagsAndNotify(result.getMusicTaglist(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with data is forwarded. A back press from a tag's list returns no data
        // and leaves this screen open.
        if (requestCode == 0 && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }
}
