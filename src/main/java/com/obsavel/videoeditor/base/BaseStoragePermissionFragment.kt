/*
 * Base fragment that passes each permission result to StoragePermissionFragmentHelper and offers
 * empty, overridable hooks for storage permission checks, results and denial. Subclasses override
 * only the hooks they need.
 */
package com.obsavel.videoeditor.base

import com.dradelor.component.base.BaseFragment
import permission.StoragePermissionFragmentHelper

open class BaseStoragePermissionFragment : BaseFragment() {

    /**
     * Open, so subclasses can replace the request step with their own.
     */
    open fun requestStoragePermission() {
        prepareStoragePermission()
    }

    private fun prepareStoragePermission() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permissions array is not passed on; the helper gets only this fragment, the request
        // code and the grant results.
        StoragePermissionFragmentHelper.onResult(this, requestCode, grantResults)
    }

    /**
     * 存储读写权限检查结果
     */
    open fun onStoragePermissionChecked(granted: Boolean, requestCode: Int, alwaysDenied: Boolean, deniedCount: Int) {

    }

    /**
     * 请求存储读写权限之后的结果
     */
    open fun onStoragePermissionResult(granted: Boolean, requestCode: Int, alwaysDenied: Boolean, deniedCount: Int) {

    }

    /**
     * 拒绝存储读写权限时
     */
    open fun onStoragePermissionDenied() {

    }

}
