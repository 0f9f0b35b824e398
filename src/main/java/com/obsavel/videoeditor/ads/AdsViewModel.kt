/*
 * Gives screens a way to start ad loading: a null activity is ignored, otherwise
 * AdsRepository.loadAds runs through the base launch with empty handlers.
 */
package com.obsavel.videoeditor.ads

import androidx.fragment.app.FragmentActivity

import com.dradelor.component.base.BaseViewModel

class AdsViewModel: BaseViewModel() {

    fun loadAds(activity: FragmentActivity?){
        if(activity == null)return
        launch({
            AdsRepository.loadAds()
        }, {

        }, {

        })
    }
}
