/*
 * Binds media files in a selection grid. Each item shows its duration as mm:ss when it is nonzero.
 * Each item also loads a preview from the file path stored in the database, with video or image
 * loading drawables depending on mediaType.
 */
package remove.watermark.watermarkremove.mvvm.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.b_2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obsavel.tapslide.R
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MediaSelectCategoryDetailAdapter(
    mediaType: Int,
    data: MutableList<VideoFileData>
) : BaseQuickAdapter<VideoFileData, BaseViewHolder>(R.layout.item_media_select_all_view, data) {
    // 1 loads with video placeholders, anything else with image placeholders
    private var mediaType: Int = 1
    init {
        L(data)
        // Replaces the default of 1 with the constructor value after L(data) has run.
        this.mediaType=mediaType
    }
    override fun convert(helper: BaseViewHolder, videoFileData: VideoFileData) {
        // A zero duration hides the label. Otherwise the value is formatted as milliseconds in
        // UTC, so 75,000 ms shows as 01:15, and the local offset cannot shift the minutes.
        if (videoFileData.duration != 0L) {
            helper.itemView.findViewById<TextView>(R.id.tv_duration).setVisibility(View.VISIBLE)
            helper.itemView.findViewById<TextView>(R.id.tv_duration)
                .setText(SimpleDateFormat("mm:ss", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .format(Date(videoFileData.duration)))
        } else {
            helper.itemView.findViewById<TextView>(R.id.tv_duration).setVisibility(View.GONE)
        }
        // Both branches build the same chain and differ only in the drawable: bg_loading_video
        // when mediaType is 1, and bg_loading_img otherwise.
        if (mediaType == 1) {
            b_2.u(helper.itemView)
                .p(videoFileData.getFilePathSaveInDb())
                .W(R.drawable.bg_loading_video)
                .l(R.drawable.bg_loading_video)
                .j(p.j_2.c)
                .w0(helper.itemView.findViewById<ImageView>(R.id.preview))
        } else {
            b_2.u(helper.itemView)
                .p(videoFileData.getFilePathSaveInDb())
                .W(R.drawable.bg_loading_img)
                .l(R.drawable.bg_loading_img)
                .j(p.j_2.c)
                .w0(helper.itemView.findViewById<ImageView>(R.id.preview))
        }
    }


}
