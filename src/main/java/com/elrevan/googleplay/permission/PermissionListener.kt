/*
 * Callbacks that get each permission's grant result and whether it is blocked.
 */
package com.elrevan.googleplay.permission

interface PermissionListener {
    //权限处理结果（是，否）
    fun requestResult(mapResult: Map<String, Boolean>?)

    //权限是否拒绝过（是，否）
    fun requestResultIsRefuse(mapResult: Map<String, Boolean>?)
}
