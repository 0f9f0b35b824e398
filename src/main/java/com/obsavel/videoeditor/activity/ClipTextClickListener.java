/*
 * Click handler that defers its work to the activity's uiHandler. Each click posts a
 * ClipTextPostRunnable that carries this listener, so the runnable can reach both the activity and
 * the session.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;

import com.obsavel.videoeditor.tool.ClipTextSession;

class ClipTextClickListener implements View.OnClickListener {
    final EditorClipTextActivity activity;
    final ClipTextSession session;

    ClipTextClickListener(EditorClipTextActivity editorClipTextActivity, ClipTextSession session) {
        this.activity = editorClipTextActivity;
        this.session = session;
    }

    @Override
    public void onClick(View view) {
        activity.uiHandler.post(new ClipTextPostRunnable(this));
    }
}
