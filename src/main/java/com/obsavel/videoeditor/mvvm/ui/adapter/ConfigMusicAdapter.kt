/*
 * Binds each MusicInf to a row by setting its name and time text, with no selection state or image
 * loading.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter

import app.resid.IdRes
import app.resid.LayoutIds
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import com.obsavel.videoeditor.view.RobotoRegularTextView

class ConfigMusicAdapter(data: MutableList<MusicInf>) : BaseQuickAdapter<MusicInf, BaseViewHolder>(LayoutIds.item_config_music, data) {
    override fun convert(helper: BaseViewHolder, item: MusicInf) {
        helper.getView<RobotoRegularTextView>(IdRes.tv_music_name).text = item.name
        // time is shown exactly as stored, with no formatting here.
        helper.getView<RobotoRegularTextView>(IdRes.tv_music_time).text = item.time
    }
}
