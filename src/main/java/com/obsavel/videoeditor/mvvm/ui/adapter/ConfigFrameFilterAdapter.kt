/*
 * Binds a list of SimpleInf filter choices to rows that show a Glide-loaded cover, a name, and a
 * selected state on the row container. Selection lives in each item's isSelected flag.
 * setSelectedPosition, selectByEntity and selectById each rewrite that flag on every item and then
 * redraw the whole list, so a caller needs only one of them to change the selection.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import app.common.FilterItems
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.LayoutIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.videoeditor.mvvm.model.bean.SimpleInf
import com.obsavel.videoeditor.view.RobotoRegularTextView

class ConfigFrameFilterAdapter(data: MutableList<SimpleInf>) : BaseQuickAdapter<SimpleInf, BaseViewHolder>(LayoutIds.item_config_frame_filter, data) {
    override fun convert(helper: BaseViewHolder, item: SimpleInf) {
        Glide.with(helper.itemView).load(item.drawable)
                .placeholder(DrawableRes.ic_load_default)
                .error(DrawableRes.ic_load_default)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(helper.getView<ImageView>(IdRes.iv_filter_cover))
        helper.getView<LinearLayout>(IdRes.ll_filter_item).isSelected = item.isSelected
        helper.getView<RobotoRegularTextView>(IdRes.tv_filter_name).text = item.text
    }

    /**
     * Expects a non-empty list, because data[0] is read before the search starts.
     */
    fun findItemById(id: Int?): SimpleInf {
        // falls back to the first item; the last item with a matching id wins
        var found = data[0]
        data.forEachIndexed { _, simpleInf ->
            if (simpleInf.id == id) {
                found = simpleInf
            }
        }
        return found
    }

    /**
     * A pos outside the list's indices leaves every item unselected; for example, pos = -1 clears
     * the selection.
     */
    fun setSelectedPosition(pos: Int) {
        data.forEachIndexed { index, simpleInf ->
            simpleInf.isSelected = pos == index
        }
        notifyDataSetChanged()
    }

    /**
     * item may be null and is passed unchanged to FilterItems.matchesFilter, which alone decides
     * each flag.
     */
    fun selectByEntity(item: FxFilterEntity?) {
        data.forEachIndexed { _, simpleInf ->
            simpleInf.isSelected = FilterItems.matchesFilter(item, simpleInf)
        }
        notifyDataSetChanged()
    }

    /**
     * Every item whose id equals id becomes selected, so duplicate ids give several selected rows.
     */
    fun selectById(id: Int?) {
        data.forEachIndexed { _, simpleInf ->
            simpleInf.isSelected = simpleInf.id == id
        }
        notifyDataSetChanged()
    }

}
