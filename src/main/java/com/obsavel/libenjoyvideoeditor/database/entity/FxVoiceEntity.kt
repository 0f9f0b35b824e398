/*
 * Serializable type with no fields; it holds no voice data itself.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

class FxVoiceEntity : Serializable
