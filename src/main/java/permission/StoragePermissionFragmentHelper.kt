/*
 * Stores each fragment's flag and mediaType while its request is open, then hands them back to the
 * fragment with the answer. Keys are held weakly, so a fragment that goes away before answering
 * isn't kept alive by the map.
 */
package permission

import android.content.pm.PackageManager
import com.obsavel.videoeditor.base.BaseStoragePermissionFragment
import java.util.WeakHashMap

/**
 * Asks for permissions on behalf of a fragment and hands the answer back with the arguments of
 * the check that asked.
 */
object StoragePermissionFragmentHelper {

    private class Pending(val flag: Boolean, val mediaType: Int)

    private val pending = WeakHashMap<BaseStoragePermissionFragment, Pending>()

    fun request(fragment: BaseStoragePermissionFragment, permissions: Array<String>,
                requestCode: Int, flag: Boolean, mediaType: Int) {
        /**
         * A second request from the same fragment before the answer replaces the first one's
         * arguments.
         */
        pending[fragment] = Pending(flag, mediaType)
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, requestCode)
    }

    fun onResult(fragment: BaseStoragePermissionFragment, requestCode: Int, grantResults: IntArray) {
        // Results with no open request are dropped, and removing the entry makes a repeated result
        // a no-op.
        val args = pending.remove(fragment) ?: return
        // An empty result counts as denied.
        val granted = grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        fragment.onStoragePermissionResult(granted, requestCode, args.flag, args.mediaType)
        // onStoragePermissionResult always comes first, and onStoragePermissionDenied follows only
        // on denial.
        if (!granted) {
            fragment.onStoragePermissionDenied()
        }
    }
}
