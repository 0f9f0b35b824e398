/*
 * Carries an integer tag naming an ad event, such as the home interstitial closing.
 */
package com.obsavel.videoeditor.ads.event

class AdEvent(var tag: Int) {

    companion object{
        const val ADS_INTERSTITIAL_HOME_CLOSE = 10001
    }

}
