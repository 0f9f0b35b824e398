/*
 * Imports one media file through MediaFileRepository inside LaunchHelper.launch and publishes the
 * returned string to importResult. The second callback maps its argument's message to a success
 * state, and the third sets a failure state.
 */
package com.obsavel.videoeditor.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.media.loader.MediaFileRepository
import com.dradelor.component.base.BaseViewModel
import launcher.LaunchHelper
import state.LoadState

/**
 * 媒体处理页面ViewModel
 */
class MediaDealingViewModel : BaseViewModel() {

    private val importResult: MutableLiveData<String> = MutableLiveData()
    /**
     * 导入文件
     * @param context Context
     * @param mPath String
     * @param isMutable Boolean
     * @param currentCount Int
     * @param isAnimal Boolean
     * @param showLoading Boolean   是否展示loading
     */
    fun importFile(context: Context?, mPath: String, isMutable: Boolean, currentCount: Int, isAnimal: Boolean,showLoading: Boolean) {
        LaunchHelper.launch(this, {

            if (showLoading) {
                loadState.value = LoadState.LoadStateLoading()
            }

            // Unlike the music loaders, this passes context on even when it is null, and all five
            // arguments reach the repository unchanged.
            val result = MediaFileRepository.importFile(
                context,
                mPath,
                isMutable,
                currentCount,
                isAnimal
            )

            importResult.value = result

        }, {

            loadState.value = LoadState.LoadStateSuccess(it.message)

        }, {

            loadState.value = LoadState.LoadStateFailure()

        })

    }

    /**
     * Exposes the MutableLiveData itself, so observers also get write access.
     */
    val importResultData get() = importResult



}
