/*
 * Runs fetchDataFromFir only once the network-state permission is held. The check function calls
 * it directly when the permission is already granted and otherwise asks the system under request
 * code 0.
 */
@file:JvmName("AbstractMainActivityPermissionsDispatcher")

package com.bratavan.apps.book.common

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_FETCHDATAFROMFIR = 0

private val PERMISSION_FETCHDATAFROMFIR = arrayOf(Manifest.permission.ACCESS_NETWORK_STATE)

fun AbstractMainActivity.fetchDataFromFirWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_FETCHDATAFROMFIR)) {
        fetchDataFromFir()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_FETCHDATAFROMFIR, REQUEST_FETCHDATAFROMFIR)
    }
}

/**
 * For request code 0 the fetch runs only if every returned grant succeeded; other codes are
 * ignored.
 */
fun AbstractMainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_FETCHDATAFROMFIR -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                fetchDataFromFir()
            }
        }
    }
}
