/*
 * Loads, checks, deletes and renames the user's saved materials by calling MaterialFileManager
 * inside the inherited launch block. Results go out on three LiveData fields. videoList carries
 * the loaded list, queryResult carries the outcome of a batch delete, and result carries the
 * single-item operations. Each method skips its work when context is null and posts a loading
 * state first only when isLoading is true. onError maps to LoadStateSuccess carrying the error
 * message, and onFailure maps to LoadStateFailure.
 */
package com.obsavel.videoeditor.mvvm.viewmodel

import android.content.Context
import android.os.Build
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import app.media.loader.MaterialFileManager
import app.video.VideoItem
import com.dradelor.component.base.BaseViewModel
import com.obsavel.videoeditor.mvvm.model.bean.WrapMyVideoEntity
import state.LoadState

class MyStudioViewModel : BaseViewModel() {

    /**
     * Publishes a wrapper holding the item, its list position in flag and whether
     * deleteMissingFile reports the file present. fileRealPath is filled only when the file exists
     * and the SDK is below 24. For example, on SDK 23 with the file present, fileRealPath is set
     * from resolveFilePath. On SDK 24 it keeps the wrapper's default.
     */
    fun checkVideoFile(context: Context?, video: VideoItem?, position: Int, type: Int, isLoading: Boolean) {
        launch(onRequest = {
            context?.let {
                if (isLoading) {
                    loadState.value = LoadState.LoadStateLoading()
                }
                val isFileExist = MaterialFileManager.deleteMissingFile(it,video, type)
                WrapMyVideoEntity().apply {
                    this.isFileExist = isFileExist
                    myVideoEntity = video
                    flag = position
                    if (isFileExist && Build.VERSION.SDK_INT < 24) {
                        val filePath = MaterialFileManager.resolveFilePath(it,video)
                        fileRealPath = filePath
                    }
                    result.value = this
                }

            }
        }, onError = {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, onFailure = {
            loadState.value = LoadState.LoadStateFailure()
        })
    }

    /**
     * Hands the whole list to deleteFiles and publishes only its single Boolean on queryResult.
     * Nothing per item is sent on result.
     */
    fun queryVideoList(context: Context?, data: List<@JvmSuppressWildcards VideoItem>?, type: Int, isLoading: Boolean) {
        launch(onRequest = {
            context?.let {
                if (isLoading) {
                    loadState.value = LoadState.LoadStateLoading()
                }
                val isDeleted = MaterialFileManager.deleteFiles(it,data, type)
                queryResult.value = isDeleted

            }
        }, onError = {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, onFailure = {
            loadState.value = LoadState.LoadStateFailure()
        })
    }


    /**
     * The wrapper sets deleteResult but never isFileExist, so observers see that field's default
     * for a delete.
     */
    fun deleteVideo(context: Context?, video: VideoItem?, position: Int, type: Int, isLoading: Boolean) {
        launch(onRequest = {
            context?.let {
                if (isLoading) {
                    loadState.value = LoadState.LoadStateLoading()
                }
                val isDelete = MaterialFileManager.deleteMaterial(it,video, type)
                WrapMyVideoEntity().apply {
                    myVideoEntity = video
                    flag = position
                    deleteResult = isDelete
                    result.value = this
                }

            }
        }, onError = {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, onFailure = {
            loadState.value = LoadState.LoadStateFailure()
        })
    }
    /**
     * Fed only by loadVideoList.
     */
    val videoList = MutableLiveData<List<VideoItem>>()

    /**
     * Shared by checkVideoFile, deleteVideo and renameVideo. Observers must tell these operations
     * apart by which fields each one sets.
     */
    val result = MutableLiveData<WrapMyVideoEntity?>()

    val queryResult = MutableLiveData<Boolean>()
    fun loadVideoList(context: Context?, type: Int, isLoading: Boolean) {
        launch(onRequest = {
            context?.let {
                if (isLoading) {
                    loadState.value = LoadState.LoadStateLoading()
                }
                val data = MaterialFileManager.loadMaterials(it, type)
                videoList.value = data
            }
        }, onError = {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, onFailure = {
            loadState.value = LoadState.LoadStateFailure()
        })
    }


    /**
     * Runs three steps in order: a missing-file check, then a name clash check, then the rename.
     * If the file is missing, neither later step runs and isAlreadyExist keeps its default. If the
     * new name is taken, the rename is skipped. The editText is passed back unchanged in the
     * wrapper for the observer.
     */
    fun renameVideo(
        context: Context?,
        newName: String,
        video: VideoItem?,
        position: Int,
        editText: EditText,
        type: Int,
        isLoading: Boolean
    ) {
        launch(onRequest = {
            context?.let {
                if (isLoading) {
                    loadState.value = LoadState.LoadStateLoading()
                }
                val isFileExist = MaterialFileManager.deleteMissingFile(it,video, type)
                WrapMyVideoEntity().apply {
                    // Starts false so that both skipped paths report renameResult as false. For
                    // example, a file present with a clashing name gives isFileExist true,
                    // isAlreadyExist true and renameResult false.
                    var isRenamed = false
                    if (isFileExist) {
                        val isAlreadyExist =  MaterialFileManager.isFileValid(it,newName, type)
                        this.isAlreadyExist = isAlreadyExist
                        // Only rename when no file with the new name exists yet
                        if (!isAlreadyExist) {
                            isRenamed = MaterialFileManager.renameMaterial(it,newName, video, type)
                        }

                    }

                    this.isFileExist = isFileExist
                    myVideoEntity = video
                    flag = position
                    renameResult = isRenamed
                    this.editText = editText
                    result.value = this
                }

            }
        }, onError = {
            loadState.value = LoadState.LoadStateSuccess(it.message)
        }, onFailure = {
            loadState.value = LoadState.LoadStateFailure()
        })
    }

}
