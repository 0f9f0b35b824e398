package com.obsavel.videoeditor.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dradelor.component.base.BaseViewModel
import com.obsavel.videoeditor.mvvm.model.bean.MediaDirectoryBean
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import launcher.LaunchHelper
import load.LoadState
import app.media.loader.MusicLoader

/**
 * Loads the media items of the chosen type and groups them by their parent folder.
 */
class MediaSelectCategoryViewModel : BaseViewModel() {
    
    val items = MutableLiveData<List<MediaDirectoryBean>>()

    fun loadCategories(context: Context?, isWait: Boolean, isMusic: Int) {
        if (context == null) return
        
        LaunchHelper.launch(
            this,
            block = {
                if (isWait) {
                    loadState.value = LoadState.Loading()
                }
                
                val tempList: List<VideoFileData>? = when (isMusic) {
                    1 -> MusicLoader.loadSoundEffects(context)
                    2 -> MusicLoader.loadMusicFolders(context)
                    else -> null
                }
                
                val mapData = LinkedHashMap<String, MediaDirectoryBean>()
                if (tempList != null) {
                    for (item in tempList) {
                        val path = item.path
                        // Null or blank paths are skipped, so they never create a folder or count
                        // toward one.
                        if (path.isNullOrBlank()) continue
                        
                        // The key is the path up to the last slash, e.g. "/a/b/c.mp3" gives
                        // "/a/b". A path with no slash makes lastIndexOf return -1 and substring
                        // throws, which ends in onError.
                        val folderPath = path.substring(0, path.lastIndexOf("/"))
                        
                        // LinkedHashMap keeps folders in the order their first item appears in
                        // tempList.
                        if (mapData.containsKey(folderPath)) {
                            val directory = mapData[folderPath]
                            if (directory != null) {
                                directory.count = directory.count + 1
                                directory.videoFileDataList.add(item)
                            }
                        } else {
                            val videoDirectory = MediaDirectoryBean()
                            videoDirectory.count = 1
                            // The folder name comes from the first item seen in that folder; later
                            // items do not change it.
                            videoDirectory.name = item.album
                            videoDirectory.videoFileDataList = ArrayList()
                            videoDirectory.videoFileDataList.add(item)
                            mapData[folderPath] = videoDirectory
                        }
                    }
                }
                
                for (entry in mapData.entries) {
                    // Each folder's items are reversed in place, so they end up opposite to the
                    // loader's order.
                    entry.value.videoFileDataList.reverse()
                }
                
                items.value = mapData.values.toList()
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
