package com.obsavel.libenjoyvideoeditor;

import hl.productor.ijk.media.player.IMediaPlayer;

/**
 * All player callbacks in one, for a screen that listens to every event of its player.
 */
public interface IMediaPlayListener extends IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnBufferingUpdateListener {
}
