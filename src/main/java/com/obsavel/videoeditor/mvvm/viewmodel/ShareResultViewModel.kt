/*
 * Loads file information for one video or audio path through MusicLoader inside launch and
 * publishes it on videoData. Errors and failures are reported through the inherited loadState.
 */
package com.obsavel.videoeditor.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.media.loader.MusicLoader
import com.dradelor.component.base.BaseViewModel
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import state.LoadState

class ShareResultViewModel : BaseViewModel() {

    val videoData = MutableLiveData<VideoFileData>()

    /**
     * Passes context and path to the loader as given, with no null guard like MyStudioViewModel's
     * context?.let.
     */
    fun loadVideoData(
        context: Context?,
        path: String?,
        isAudio: Boolean,
        cacheFirst: Boolean
    ) {

        launch(onRequest = {
            if (cacheFirst) loadState.value =
                LoadState.LoadStateLoading() //cacheFirst 如果为false,说明不需要刷新UI
            //获取视频音乐文件信息
            val videoFileData = MusicLoader.loadMusicFile(context, path, isAudio)
            videoData.value = videoFileData
        }, onError = {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, onFailure = {
            loadState.value = LoadState.LoadStateFailure()
        })

    }
}
