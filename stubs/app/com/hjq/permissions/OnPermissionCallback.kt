// Stand-in for XXPermissions 18.x's callback (com.github.getActivity:XXPermissions, not available to this build).
package com.hjq.permissions

interface OnPermissionCallback {
    /** [all] is true when every requested permission is granted. */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** [never] is true when one of [permissions] can no longer be asked for ("don't ask again"). */
    fun onDenied(permissions: MutableList<String>, never: Boolean) {}
}
