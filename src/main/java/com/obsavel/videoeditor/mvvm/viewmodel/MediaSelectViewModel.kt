package com.obsavel.videoeditor.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import launcher.LaunchHelper
import load.LoadState
import app.media.loader.SlideShowClipFiller

class MediaSelectViewModel : MediaInfoViewModel() {

    /**
     * Receives the result of checkDatabase, while loadDatabase writes to checkResult.
     */
    val items = MutableLiveData<Boolean>()
    val checkResult = MutableLiveData<Boolean>()

    /**
     * 填充片段，成功后等待图片缓存，结果写入 [checkResult]
     */
    fun loadDatabase(
        mediaDatabase: MediaDatabase,
        uiNewIndex: Int,
        isWait: Boolean,
    ) {
        LaunchHelper.launch(
            this,
            block = {
                if (isWait) {
                    // Loading is shown only when isWait is true, but Success is still set on
                    // completion.
                    loadState.value = LoadState.Loading()
                }
                var b =
                    SlideShowClipFiller.fillClips(
                        mediaDatabase,
                        uiNewIndex,
                    )
                if (b) {
                    // The picture cache is awaited only after fillClips succeeds; a false fill is
                    // published without waiting.
                    b = SlideShowClipFiller.waitForCachePictures(mediaDatabase)
                }
                checkResult.value = b
            },
            onError = { throwable ->
                loadState.value = LoadState.Error(throwable.message)
            },
            onCompletion = {
                loadState.value = LoadState.Success()
            },
        )
    }

    /**
     * 等待图片缓存，结果写入 [items]；草稿为空时结果为 false
     */
    fun checkDatabase(
        mediaDatabase: MediaDatabase?,
        isWait: Boolean,
    ) {
        LaunchHelper.launch(
            this,
            block = {
                val b =
                    if (mediaDatabase != null) {
                        // Loading is posted only when there is a database to wait on, so a null
                        // draft never shows Loading.
                        if (isWait) {
                            loadState.value = LoadState.Loading()
                        }
                        SlideShowClipFiller.waitForCachePictures(mediaDatabase)
                    } else {
                        // A null draft gives false at once, yet onCompletion still sets Success.
                        false
                    }
                items.value = b
            },
            onError = { throwable ->
                loadState.value = LoadState.Error(throwable.message)
            },
            onCompletion = {
                loadState.value = LoadState.Success()
            },
        )
    }
}
