/*
 * What happened to an effect, as IMediaListener reports it on refresh.
 */
package com.obsavel.libenjoyvideoeditor.tool;

public enum EffectOperateType {
    Add,
    Delete,
    Update
}
