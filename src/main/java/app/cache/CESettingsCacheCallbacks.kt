/*
 * Exposes two JVM-static entry points for settings-cache load and save events; both return without
 * using their arguments.
 */
package app.cache

import com.mopub.common.CESettingsCacheService
import com.mopub.mobileads.CreativeExperienceSettings

object CESettingsCacheCallbacks {

    @JvmStatic
    fun onSettingsLoaded(listener: CESettingsCacheService.CESettingsCacheListener?, hash: String) {

    }

    @JvmStatic
    fun onSettingsSaved(listener: CESettingsCacheService.CESettingsCacheListener?, settings: CreativeExperienceSettings?) {

    }
}
