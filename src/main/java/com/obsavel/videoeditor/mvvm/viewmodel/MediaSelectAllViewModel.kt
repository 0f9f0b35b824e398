package com.obsavel.videoeditor.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dradelor.component.base.BaseViewModel
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import state.LoadState
import app.media.loader.MusicLoader

/**
 * Loads the media items of the chosen type, sorts them and publishes them in [items].
 */
class MediaSelectAllViewModel : BaseViewModel() {
    
    val items = MutableLiveData<List<VideoFileData>>()

    /**
     * isMusic is the media type: 1 loads the videos, 2 the photos, and any other value publishes
     * an empty list.
     */
    fun loadMedia(context: Context?, isWait: Boolean, sortBy: Int, sortOrder: Boolean, isMusic: Int) {
        // A null context returns at once, so no load starts and neither items nor loadState
        // changes.
        if (context == null) return
        
        launch(
            onRequest = {
                if (isWait) {
                    // Loading is posted only when isWait is true; Success is set either way
                    // either way.
                    loadState.value = LoadState.LoadStateLoading()
                }
                
                val videoFileDataList = ArrayList<VideoFileData>()
                
                when (isMusic) {
                    1 -> {
                        MusicLoader.loadSoundEffects(context)?.let { videoFileDataList.addAll(it) }
                        // The list is sorted in place after the copy, so sortBy and sortOrder
                        // decide the order observers see.
                        MusicLoader.sortVideoFiles(context, videoFileDataList, sortBy, sortOrder)
                    }
                    2 -> {
                        MusicLoader.loadMusicFolders(context)?.let { videoFileDataList.addAll(it) }
                        MusicLoader.sortVideoFiles(context, videoFileDataList, sortBy, sortOrder)
                    }
                }
                
                items.value = videoFileDataList
                loadState.value = LoadState.LoadStateSuccess()
            },
            onError = { throwable ->
                loadState.value = LoadState.LoadStateFailure(throwable.message)
            }
        )
    }
}
