/*
 * Base activity that passes each permission result to StoragePermissionActivityHelper and offers
 * empty grant and deny hooks for subclasses to override.
 */
package com.obsavel.videoeditor.base

import com.dradelor.component.base.BaseActivity
import permission.StoragePermissionActivityHelper

open class BaseStoragePermissionActivity : BaseActivity() {

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The super call runs first, then the helper receives the request code and the grant
        // results.
        StoragePermissionActivityHelper.onResult(this, requestCode, grantResults)
    }

    /**
     * 被允许存储读写权限时
     */
    open fun onStoragePermissionGranted() {

    }

    /**
     * 拒绝存储读写权限时
     */
    open fun onStoragePermissionDenied() {

    }
}
