/*
 * Binds each MediaDirectoryBean folder to a row showing its name, its file count as text, and a
 * cover loaded with Glide from the first file of its videoFileDataList. mode 1 uses the alt
 * default drawable as the placeholder and error image; other modes use the regular one.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter

import android.widget.ImageView
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.LayoutIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obsavel.videoeditor.mvvm.model.bean.MediaDirectoryBean

class MediaSelectCategoryAdapter(private var mode: Int, data: MutableList<MediaDirectoryBean>) :
    BaseQuickAdapter<MediaDirectoryBean, BaseViewHolder>(LayoutIds.item_media_select_category, data) {
    override fun convert(helper: BaseViewHolder, item: MediaDirectoryBean) {
        helper.setText(IdRes.tv_folder_name, item.name)
        // count is turned into a String because setText with an Int argument would be read as a
        // string resource id.
        helper.setText(IdRes.tv_folder_count, item.count.toString())
        // Only a folder with at least one file starts a cover load, and its first file serves as
        // the cover.
        if (item.videoFileDataList.isNullOrEmpty().not()) {
            if (mode == 1) {
                Glide.with(helper.itemView).load(item.videoFileDataList[0].filePathSaveInDb).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(DrawableRes.ic_load_default_alt).error(DrawableRes.ic_load_default_alt).into(helper.getView<ImageView>(IdRes.iv_media_thumb))
            } else {
                Glide.with(helper.itemView).load(item.videoFileDataList[0].filePathSaveInDb).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(DrawableRes.ic_load_default).error(DrawableRes.ic_load_default).into(helper.getView<ImageView>(IdRes.iv_media_thumb))
            }
        }
    }
}
