/*
 * Binds VideoItem entries to studio rows, where an item with adType 1 stands for a native ad slot
 * instead of a video. Ad rows hide the studio item and fill the ad container only when
 * MyStudioAdHandle reports a loaded ad. Video rows show the item, hide the ad container, and fill
 * in the cover, date, name, duration and selection marker. mode 1 shows one fixed cover drawable
 * for every video instead of loading from the file path.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.common.FileHelper
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.LayoutIds
import app.video.VideoItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle
import com.obsavel.videoeditor.ads.utils.NativeAdsAddUtils
import com.obsavel.videoeditor.view.RobotoRegularTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyStudioAdapter(data: MutableList<VideoItem>, private var mode: Int) :
    BaseQuickAdapter<VideoItem, BaseViewHolder>(LayoutIds.item_my_studio, data) {

    override fun convert(helper: BaseViewHolder, item: VideoItem) {
        // adType 1 marks an ad row. Its studio item is always hidden, and the native ad is added
        // only once the ad has loaded; the ad container is hidden until then.
        if (item.adType == 1) {
            helper.getView<RelativeLayout>(IdRes.rl_studio_item).visibility= View.GONE
            if (MyStudioAdHandle.getInstance().isLoaded()) {
                NativeAdsAddUtils.addAdmobMyStudioActivity(
                    context,
                    helper.getView<RelativeLayout>(IdRes.rl_studio_ad)
                )
            } else {
                helper.getView<RelativeLayout>(IdRes.rl_studio_ad).visibility= View.GONE
            }
        } else {
            // Both containers are set on every bind, because rows are recycled between ad items
            // and video items.
            helper.getView<RelativeLayout>(IdRes.rl_studio_item).visibility= View.VISIBLE
            helper.getView<RelativeLayout>(IdRes.rl_studio_ad).visibility= View.GONE
            if (mode == 1) {
                Glide.with(context).load(DrawableRes.ic_studio_cover)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(helper.getView<ImageView>(IdRes.iv_studio_cover))
            } else {
                Glide.with(context).load(item.filePath).placeholder(DrawableRes.ic_studio_load_default).error(DrawableRes.ic_studio_load_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(helper.getView<ImageView>(IdRes.iv_studio_cover))
            }
            // showTime is taken as epoch milliseconds and formatted in the device's default time
            // zone with a US locale. The result is month/day/year, three spaces, then a 24-hour
            // hour:minute.
            val date = Date(item.showTime)
            helper.getView<RobotoRegularTextView>(IdRes.tv_studio_date).text =
                SimpleDateFormat("MM/dd/yyyy   HH:mm", Locale.US).format(date)
            // The displayed name comes from FileHelper.getNewName applied to videoName, not from
            // videoName directly.
            helper.getView<RobotoRegularTextView>(IdRes.tv_studio_name).text =
                FileHelper.getNewName(item.videoName)
            // videoDuration is already text and is shown unchanged.
            helper.getView<RobotoRegularTextView>(IdRes.tv_studio_duration).text =
                item.videoDuration
            // Only isSelect == 1 shows the selection marker; any other value hides it.
            if (item.isSelect == 1) {
                helper.getView<LinearLayout>(IdRes.ll_studio_select).visibility = View.VISIBLE
            } else {
                helper.getView<LinearLayout>(IdRes.ll_studio_select).visibility = View.GONE
            }
        }
    }

}
