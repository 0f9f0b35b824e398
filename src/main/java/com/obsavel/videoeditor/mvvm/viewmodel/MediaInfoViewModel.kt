package com.obsavel.videoeditor.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import app.media.loader.MusicLoader
import com.dradelor.component.base.BaseViewModel
import launcher.LaunchHelper
import launcher.LoadState
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileDataDetailBean

/**
 * 多媒体信息
 */
open class MediaInfoViewModel : BaseViewModel() {

    private val detailBean: MutableLiveData<VideoFileDataDetailBean> = MutableLiveData()

    /**
     * 获取媒体信息
     */
     fun loadMediaInfo(data: VideoFileData?, showLoading: Boolean) {
        LaunchHelper.launch(this, {
            // Null data returns before any loading state is posted, and detailBean keeps its last
            // value.
            if (data == null) {
                return@launch
            }
            if (showLoading) {
                loadState.value = LoadState.LoadStateLoading()
            }

            val mediaInfo = MusicLoader.loadMediaInfo(data.filePathSaveInDb)

            // Each call builds a new bean that pairs the loaded media info with the passed data,
            // instead of changing the previous bean.
            val fileData = VideoFileDataDetailBean()
            fileData!!.mediaInfoHelper = mediaInfo
            fileData.videoFileData = data

            detailBean.value = fileData

        }, {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, {

            loadState.value = LoadState.LoadStateFailure()

        })
    }

    val detailBeanData get() = detailBean


}
