/*
 * Turns an activity's permission result into one hook call: granted only when every entry is
 * granted, denied otherwise.
 */
package permission

import android.content.pm.PackageManager
import com.obsavel.videoeditor.base.BaseStoragePermissionActivity

/**
 * Hands an activity's permission answer to its granted or denied hook.
 */
object StoragePermissionActivityHelper {

    fun onResult(activity: BaseStoragePermissionActivity, requestCode: Int, grantResults: IntArray) {
        // An empty result, which Android sends when the request is interrupted, calls neither
        // hook.
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            activity.onStoragePermissionGranted()
        } else {
            activity.onStoragePermissionDenied()
        }
    }
}
