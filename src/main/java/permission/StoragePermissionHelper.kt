/*
 * Picks a permission set and checks every entry against the fragment's context. When all are
 * granted, or checkOnly is set, the result goes straight to onStoragePermissionChecked. Otherwise
 * StoragePermissionFragmentHelper.request asks the user and keeps flag and mediaType for the
 * answer. checkOnly therefore reports a missing permission without ever asking for it.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.obsavel.videoeditor.base.BaseStoragePermissionFragment

/**
 * Checks the storage (below Android 13) or media permissions for a fragment. Granted: the fragment
 * hears onStoragePermissionChecked at once; otherwise they are requested and the answer comes back
 * through [StoragePermissionFragmentHelper.onResult] as onStoragePermissionResult.
 */
object StoragePermissionHelper {

    /**
     * Read and write are always checked and requested together as one set.
     */
    val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // mediaType 1 is video, any other value photos
    fun mediaPermissions(mediaType: Int) = if (mediaType == 1)
        arrayOf(Manifest.permission.READ_MEDIA_VIDEO) else arrayOf(Manifest.permission.READ_MEDIA_IMAGES)

    fun checkStoragePermission(fragment: BaseStoragePermissionFragment, checkOnly: Boolean,
                               requestCode: Int, flag: Boolean, mediaType: Int) {
        check(fragment, storagePermissions, checkOnly, requestCode, flag, mediaType)
    }

    fun checkMediaPermission(fragment: BaseStoragePermissionFragment, checkOnly: Boolean,
                             requestCode: Int, flag: Boolean, mediaType: Int) {
        check(fragment, mediaPermissions(mediaType), checkOnly, requestCode, flag, mediaType)
    }

    private fun check(fragment: BaseStoragePermissionFragment, permissions: Array<String>,
                      checkOnly: Boolean, requestCode: Int, flag: Boolean, mediaType: Int) {
        // A fragment with no context gets no callback at all.
        val context = fragment.context ?: return
        // Any single missing permission makes the whole set count as not granted, and the whole
        // set is requested.
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        // Example: checkOnly true with READ_MEDIA_VIDEO missing calls
        // onStoragePermissionChecked(false, requestCode, flag, 1) and asks nothing.
        if (granted || checkOnly) {
            fragment.onStoragePermissionChecked(granted, requestCode, flag, mediaType)
        } else {
            StoragePermissionFragmentHelper.request(fragment, permissions, requestCode, flag, mediaType)
        }
    }
}
