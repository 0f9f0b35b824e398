/*
 * Binds one folder's VideoFileData entries to cells, using the same item layout as the all-media
 * list. Each cell has a duration label for non-zero durations and a Glide thumbnail from
 * filePathSaveInDb. mode 1 picks the alt default drawable for the placeholder and error images;
 * other modes use the regular one.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.LayoutIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MediaSelectCategoryDetailAdapter(private var mode: Int, data: MutableList<VideoFileData>) :
    BaseQuickAdapter<VideoFileData, BaseViewHolder>(LayoutIds.item_media_select, data) {
    override fun convert(helper: BaseViewHolder, item: VideoFileData) {
        // Visibility is set in both branches so a reused cell never keeps the previous item's
        // label state.
        if (item.duration != 0L) {
            helper.getView<TextView>(IdRes.tv_media_duration).visibility = View.VISIBLE
            // The millisecond duration is formatted in UTC to avoid a zone offset. Only minutes
            // and seconds show, so 90,000 ms gives 01:30 and 3,660,000 ms wraps to 01:00.
            helper.getView<TextView>(IdRes.tv_media_duration).text = SimpleDateFormat("mm:ss", Locale.CHINA)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(item.duration))
        } else {
            helper.getView<TextView>(IdRes.tv_media_duration).visibility = View.GONE
        }
        if (mode==1){
            Glide.with(helper.itemView).load(item.filePathSaveInDb).placeholder(DrawableRes.ic_load_default_alt).error(DrawableRes.ic_load_default_alt)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(helper.getView<ImageView>(IdRes.iv_media_thumb))
        }else{
            Glide.with(helper.itemView).load(item.filePathSaveInDb).placeholder(DrawableRes.ic_load_default).error(DrawableRes.ic_load_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(helper.getView<ImageView>(IdRes.iv_media_thumb))
        }
    }
}
