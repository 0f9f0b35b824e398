package com.obsavel.libenjoyvideoeditor;

/**
 * Listener of the camera timeline (the export view's timeline host keeps it).
 */
public interface ICameraListener {
}
