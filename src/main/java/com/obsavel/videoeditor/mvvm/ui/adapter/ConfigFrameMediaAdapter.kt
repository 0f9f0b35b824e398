/*
 * Shows a strip of two row kinds built from ConfigFrameBean items. View type 0 draws a clip
 * thumbnail with a selection mark, and type 1 draws a transition icon chosen by state. The type
 * each bean reports picks the layout registered in init. Selection is held in each bean's
 * isSelected flag. setSelectedPosition and selectByClip reset that flag across the whole list and
 * then redraw every row.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter

import android.widget.ImageView
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.LayoutIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.videoeditor.mvvm.model.bean.ConfigFrameBean

class ConfigFrameMediaAdapter(data: MutableList<ConfigFrameBean>) : BaseMultiItemQuickAdapter<ConfigFrameBean, BaseViewHolder>(data) {


    /**
     * Type 0 maps to the clip layout and type 1 to the transition layout, matching the
     * itemViewType checks in convert.
     */
    init {
        addItemType(0, LayoutIds.item_config_frame_clip)
        addItemType(1, LayoutIds.item_config_frame_trans)
    }


    override fun convert(helper: BaseViewHolder, item: ConfigFrameBean) {
        if (helper.itemViewType == 0) {
            Glide.with(helper.itemView).load(item.mediaClip.path)
                    .placeholder(DrawableRes.ic_load_default)
                    .error(DrawableRes.ic_load_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(helper.getView<ImageView>(IdRes.iv_clip_thumb))
            helper.getView<ImageView>(IdRes.iv_clip_select).isSelected = item.isSelected
        } else {
            // A selected transition shows ic_trans_selected whatever its transState is. Otherwise
            // transState 2 shows the applied icon and any other value shows the normal one.
            val pos = if (item.isSelected) {
                DrawableRes.ic_trans_selected
            } else {
                if (item.transState == 2) DrawableRes.ic_trans_applied else DrawableRes.ic_trans_normal
            }
            Glide.with(helper.itemView).load(pos)
                    .placeholder(DrawableRes.ic_load_default)
                    .error(DrawableRes.ic_load_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(helper.getView<ImageView>(IdRes.iv_trans))
        }
    }

    /**
     * Selects only the bean at pos, whether it is a clip or a transition.
     */
    fun setSelectedPosition(pos: Int) {
        data.forEachIndexed { index, configFrameBean ->
            configFrameBean.isSelected = pos == index
        }
        notifyDataSetChanged()
    }

    /**
     * Example: a clip with index 2 matches positions 4 and 5, since integer division gives 2 for
     * both; the isTrans check keeps the transition at 5 unselected. A null clip clears every
     * selection.
     */
    fun selectByClip(item: MediaClip?) {
        // clips and transitions alternate, so a clip's index is half its position
        data.forEachIndexed { _, configFrameBean ->
            configFrameBean.isSelected = !configFrameBean.isTrans && (item != null && (item.index == (configFrameBean.position / 2)))
        }
        notifyDataSetChanged()
    }
}
