package view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * 通用扩展函数，用于填充 ViewGroup 的布局
 * @param layoutResId 布局资源ID
 * @return 填充后的 View
 */
fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View {
    // Passing this as parent with attachToRoot false applies the parent's layout params without
    // adding the view, so the caller adds it later.
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
