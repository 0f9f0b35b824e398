package com.obsavel.videoeditor.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dradelor.component.base.BaseViewModel
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import launcher.LaunchHelper
import load.LoadState
import app.media.loader.MusicLoader

/**
 * Loads the media items of the chosen type, sorts them and publishes them in [items].
 */
class MediaSelectAllViewModel : BaseViewModel() {
    
    val items = MutableLiveData<List<VideoFileData>>()

    /**
     * isMusic selects the source: 1 loads sound effects, 2 loads music folders, and any other
     * value publishes an empty list.
     */
    fun loadMedia(context: Context?, isWait: Boolean, sortBy: Int, sortOrder: Boolean, isMusic: Int) {
        // A null context returns at once, so no load starts and neither items nor loadState
        // changes.
        if (context == null) return
        
        LaunchHelper.launch(
            this,
            block = {
                if (isWait) {
                    // Loading is posted only when isWait is true; onCompletion still sets Success
                    // either way.
                    loadState.value = LoadState.Loading()
                }
                
                val videoFileDataList = ArrayList<VideoFileData>()
                
                when (isMusic) {
                    1 -> {
                        val tempList = MusicLoader.loadSoundEffects(context)
                        videoFileDataList.addAll(tempList)
                        // The list is sorted in place after the copy, so sortBy and sortOrder
                        // decide the order observers see.
                        MusicLoader.sortVideoFiles(context, videoFileDataList, sortBy, sortOrder)
                    }
                    2 -> {
                        val tempList = MusicLoader.loadMusicFolders(context)
                        videoFileDataList.addAll(tempList)
                        MusicLoader.sortVideoFiles(context, videoFileDataList, sortBy, sortOrder)
                    }
                }
                
                items.value = videoFileDataList
            },
            onError = { throwable ->
                loadState.value = LoadState.Error(throwable.message)
            },
            onCompletion = {
                loadState.value = LoadState.Success()
            }
        )
    }
}
