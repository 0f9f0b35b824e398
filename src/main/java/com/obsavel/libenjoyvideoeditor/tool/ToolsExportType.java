/*
 * Names the job a media tool export runs: trims, compression or audio.
 */
package com.obsavel.libenjoyvideoeditor.tool;

/**
 * The jobs of the media tools (EnVideoToolsExport).
 */
public enum ToolsExportType {
    TRIM_SELECT,
    TRIM_DELETE_SELECT,
    MULTI_TRIM,
    COMPRESS,
    TO_AUDIO
}
