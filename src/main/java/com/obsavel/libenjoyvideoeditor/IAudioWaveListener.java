/*
 * Receives the beat times found in a piece of music.
 */
package com.obsavel.libenjoyvideoeditor;

import java.util.List;

public interface IAudioWaveListener {
    /**
     * Beat times in milliseconds, ascending; empty when the music has none.
     */
    void onAudioBeatsSuccess(List<Integer> beats);
}
