/*
 * Each setDataSource discards the current MediaPlayer and prepares a new one asynchronously. play
 * and pause act on the player only once it is prepared; before that they just set
 * playWhenPrepared, which the prepared callback honors. The Surface comes from the TextureView
 * callbacks and may arrive before or after the player, so both paths attach it. release, run by
 * stop and by every new source, resets both flags.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video (a path or URL) on a TextureView through MediaPlayer; the listener hears when
 * it is prepared, done or failed.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface PlaybackListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    private MediaPlayer player;
    private String dataSource;
    /**
     * True only from the prepared callback until the next release; play, pause and seekTo touch
     * the player only when it is set.
     */
    private boolean prepared;
    /**
     * Remembers a play() made before preparation finished; pause and release clear it.
     */
    private boolean playWhenPrepared;
    /**
     * Kept here so every new player inherits the current looping setting.
     */
    private boolean looping;
    private Surface surface;
    private PlaybackListener listener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setDataSource(String path) {
        // Releasing first keeps a single player and clears both flags, so a play() made before
        // this call is dropped; call play afterwards.
        release();
        dataSource = path;
        player = new MediaPlayer();
        player.setLooping(looping);
        // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
        // later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenPrepared) {
                mp.start();
            }
            if (listener != null) {
                listener.onPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                listener.onError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void play() {
        playWhenPrepared = true;
        // The isPlaying check keeps a second play() from restarting playback.
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int ms) {
        // A seek before preparation is dropped, not queued.
        if (prepared) {
            player.seekTo(ms);
        }
    }

    /** Stops and lets the player go; the next play needs the data source set again. */
    public void stop() {
        release();
        dataSource = null;
    }

    private void release() {
        playWhenPrepared = false;
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface wraps each texture the view provides.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before the surface is released, so it stops rendering into it
            // first.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
