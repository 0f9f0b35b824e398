/*
 * Builds the list of filter-type tabs and decides whether a stored filter belongs to a given tab.
 * Tab ids 0 to 3 index the ResourceIds tables for icon and label. matchesFilter then checks a
 * filter entity either by the material folder its path lies under or by comparing its id with
 * getLevelSize.
 */
package app.common

import android.content.Context
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.videoeditor.mvvm.model.bean.SimpleInf
import java.io.File

object FilterItems {
    fun buildItems(context: Context): MutableList<SimpleInf> {
        val items = mutableListOf<SimpleInf>()
        val typeIcons = ResourceIds.INSTANCE.typeIcons
        val typeIds = ResourceIds.INSTANCE.typeIds
        // Each id doubles as the index into typeIcons and typeIds, and selectPosition equals its
        // position in the list.
        val array = intArrayOf(0, 1, 2, 3)
        for (i in array.indices) {
            val filterType = SimpleInf().apply {
                id = array[i]
                drawable = typeIcons[array[i]]
                text = context.resources.getString(typeIds[array[i]])
                selectPosition = i
            }
            items.add(filterType)
        }
        return items
    }

    /** The folder a downloaded filter of this type lies in. */
    fun materialDir(type: Int): String =
        StoragePaths.getFiltersDir() + ResourceIds.INSTANCE.statusCodes[type].toString() + "material" + File.separator

    /**
     * 判断是否匹配当前滤镜组
     */
    fun matchesFilter(info: FxFilterEntity?, filterType: SimpleInf?): Boolean {
        var result = false
        if (info != null && filterType != null) {
            // A filterId of -1 marks a filter found by path: it matches the tab whose material
            // folder its path starts with, and one with a blank path matches only tab 0.
            if (info.filterId == -1) {
                if (!info.filterPath.isNullOrBlank()) {
                    if (info.filterPath.startsWith(materialDir(filterType.id))) {
                        result = true
                    }
                } else if (filterType.id == 0) {
                    result = true
                }
            } else if (ResourceIds.INSTANCE.getLevelSize(filterType.id) == info.filterId) {
                result = true
            }
        }
        return result
    }
}
