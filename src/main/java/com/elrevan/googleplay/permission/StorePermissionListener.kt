/*
 * Storage callbacks: a result map, or notice of a permanently blocked permission.
 */
package com.elrevan.googleplay.permission

interface StorePermissionListener {
    //权限处理结果（是，否）
    fun requestResult(mapResult: Map<String, Boolean>?)
    //权限已被拒绝且不再提示
    fun requestResultIsRefuse()
}
