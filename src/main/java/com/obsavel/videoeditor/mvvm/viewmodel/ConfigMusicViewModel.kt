/*
 * Loads three background-music lists and publishes each into its own LiveData: local device audio,
 * a library built from material items plus an application-level map, and a history list read
 * through MusicHistoryDb. Each loader runs its work through LaunchHelper.launch with a body and
 * two callbacks. The second callback turns its argument's message into a success load state, and
 * the third sets a failure state. A null context or a null list from MusicLoader ends the body
 * early without touching that list's LiveData, so observers keep the previous value.
 */
package com.obsavel.videoeditor.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.database.MusicHistoryDb
import app.media.loader.MusicLoader
import com.dradelor.component.base.BaseViewModel
import launcher.LaunchHelper
import state.LoadState
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData

/**
 * 背景音乐相关的viewmodel
 */
class ConfigMusicViewModel : BaseViewModel() {
    private val localMusic: MutableLiveData<List<MusicInf>> = MutableLiveData()
    private val libraryMusic: MutableLiveData<List<MusicInf>> = MutableLiveData()
    private val historyMusic: MutableLiveData<List<MusicInf>> = MutableLiveData()


    /**
     * 加载本地音乐
     * @param showLoading Boolean
     */
    fun loadLocalAudio(context: Context?, showLoading: Boolean) {
        LaunchHelper.launch(this, {
            // Checked before the loading state is set, so a null context leaves loadState
            // untouched.
            if (context == null) {
                return@launch
            }
            if (showLoading) {
                loadState.value = LoadState.LoadStateLoading()
            }
            val dataList: MutableList<VideoFileData> = ArrayList()

            val audioInfoList = MusicLoader.loadLocalAudio(context)
            // A null list returns after the loading state may already be set, and localMusic keeps
            // its old value.
            if (audioInfoList == null) {
                return@launch
            }

            dataList.addAll(audioInfoList)
            // Its return value is unused, so any reordering has to happen inside dataList before
            // conversion.
            MusicLoader.sortVideoFiles(
                context,
                dataList, 1, false
            )

            val result = MusicLoader.convertVideoFiles(dataList)

            localMusic.value = result

        }, {
            loadState.value = LoadState.LoadStateSuccess(it.message)


        }, {
            loadState.value = LoadState.LoadStateFailure()


        })

    }

    /**
     * 加载背景音乐历史记录音乐列表
     */
    fun loadFirstTracks(context: Context?, showLoading: Boolean){
        LaunchHelper.launch(this, {
            if (context == null) {
                return@launch
            }
            if (showLoading) {
                loadState.value = LoadState.LoadStateLoading()
            }
            // A null result leaves historyMusic unchanged.
            val result = MusicLoader.loadFirstTracks(context, MusicHistoryDb(context))
            if (result != null){
                historyMusic.value = result

            }
        }, {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, {
            loadState.value = LoadState.LoadStateFailure()

        })

    }


    /**
     * 加载配置音乐列表
     * @param context Context?
     * @param showLoading Boolean
     */
    fun loadMusicLibrary(context: Context?, showLoading: Boolean) {
        LaunchHelper.launch(this, {
            if (context == null) {
                return@launch
            }
            if (showLoading) {
                loadState.value = LoadState.LoadStateLoading()
            }
            val dataList: MutableList<MusicInf> = ArrayList()
            val audioInfoList = MusicLoader.loadMaterialCount(context)
            if (audioInfoList == null) {
                return@launch
            }
            // Material entries come first and library-map entries follow them in the published
            // list; a null or empty list adds nothing.
            val muscList = MusicLoader.convertMaterials(audioInfoList)
            if (muscList != null) {
                if (muscList.isNotEmpty()){
                    dataList.addAll(muscList)
                }
            }
            val info  = VideoEditorApplication.getMusicLibraryMap()

            // The !! throws a NullPointerException when the application has no music library map.
            val musicInfozhuji = MusicLoader.loadMusicLibrary(context,info!!)
            if (musicInfozhuji != null && musicInfozhuji.isNotEmpty()){
                dataList.addAll(musicInfozhuji)
            }

            libraryMusic.value = dataList
        }, {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, {
            loadState.value = LoadState.LoadStateFailure()

        })
    }


    /**
     * These getters return the MutableLiveData objects themselves, so callers can set them as well
     * as observe them.
     */
    val libraryMusicList get() = libraryMusic
    val localMusicList get() = localMusic


    val historyMusicList get() = historyMusic
}
