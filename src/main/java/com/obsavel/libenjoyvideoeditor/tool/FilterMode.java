/*
 * The first two constants name a scope; the other four name how the values spread.
 */
package com.obsavel.libenjoyvideoeditor.tool;

/**
 * Where filters apply (one clip or the whole video), and how a filter choice is spread over the
 * clips.
 */
public enum FilterMode {
    CLIP_MODE,
    GLOBAL_MODE,
    SET_ONE_SELECT_VALUES,
    SET_ALL_AUTO_VALUES,
    SET_ALL_SELECT_VALUES,
    SET_ALL_NULL
}
