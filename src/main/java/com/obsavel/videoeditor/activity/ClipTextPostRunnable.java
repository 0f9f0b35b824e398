/*
 * Runnable posted by ClipTextClickListener. It calls updateTextCellMatrix(false) only when the
 * session state is 0 and textPuzzleView exists; otherwise it does nothing.
 */
package com.obsavel.videoeditor.activity;

class ClipTextPostRunnable implements Runnable {
    final ClipTextClickListener listener;

    ClipTextPostRunnable(ClipTextClickListener clipTextClickListener) {
        this.listener = clipTextClickListener;
    }

    @Override
    public void run() {
        ClipTextClickListener clickListener = listener;
        if (clickListener.session.state == 0 && clickListener.activity.textPuzzleView != null) {
            clickListener.activity.updateTextCellMatrix(false);
            return;
        }
    }
}
