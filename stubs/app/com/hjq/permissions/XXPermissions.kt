// Stand-in for XXPermissions 18.x (com.github.getActivity:XXPermissions), which is not available to this
// build: the request builder the app calls. It asks the system for the permissions not yet granted and
// reports granted ones through onGranted and denied ones through onDenied.
package com.hjq.permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import java.util.concurrent.atomic.AtomicInteger

class XXPermissions private constructor(private val activity: Activity) {

    private val permissions = LinkedHashSet<String>()

    fun permission(permissions: Array<out String?>): XXPermissions = apply { permissions.filterNotNullTo(this.permissions) }

    /** The library checks the manifest for the permissions unless told not to; this stand-in never checks. */
    fun unchecked(): XXPermissions = this

    fun request(callback: OnPermissionCallback) {
        val missing = permissions.filterNot(::granted)
        if (missing.isEmpty()) {
            callback.onGranted(permissions.toMutableList(), true)
            return
        }
        if (activity is ComponentActivity) {
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register(
                "XXPermissions#" + nextKey.incrementAndGet(),
                ActivityResultContracts.RequestMultiplePermissions(),
            ) {
                launcher.unregister()
                report(callback)
            }
            launcher.launch(missing.toTypedArray())
        } else {
            // A plain Activity gets the result in its own onRequestPermissionsResult; report the state now.
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
            report(callback)
        }
    }

    private fun granted(permission: String) =
        ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun report(callback: OnPermissionCallback) {
        val (yes, no) = permissions.partition(::granted)
        if (yes.isNotEmpty()) callback.onGranted(yes.toMutableList(), no.isEmpty())
        if (no.isNotEmpty()) {
            callback.onDenied(no.toMutableList(), no.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
        }
    }

    companion object {
        private const val REQUEST_CODE = 1025
        private val nextKey = AtomicInteger()

        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)
    }
}
