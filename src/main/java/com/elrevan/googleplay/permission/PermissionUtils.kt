/*
 * Asks for runtime permissions through XXPermissions and reports the outcome to a listener held in
 * this singleton, so only the latest request's listener gets callbacks. Once a request ends, a
 * handler rechecks each permission's real grant state. It uses
 * shouldShowRequestPermissionRationale and booleans in Storage to record a first refusal
 * ("permission_refuse_") and a later refusal with no more prompts ("permission_refuse_again_").
 * The storage variant swaps in media permissions by Android version. It reports a blocked state
 * alone, with no result map, when the key permission is flagged.
 */
package com.elrevan.googleplay.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.elrevan.googleplay.Storage

object PermissionUtils {

    /**
     * Shared across calls: each new request replaces it, and it is never cleared after results
     * arrive.
     */
    private var mListener: PermissionListener? = null

    fun requestPermission(
        activity: Activity,
        permissions: Array<String?>,
        listener: PermissionListener
    ) {
        // An empty request returns with no callback and leaves the previous listener in place.
        if (permissions.size == 0) {
            return
        }
        mListener = listener
        XXPermissions.with(activity).permission(permissions).unchecked().request(object : OnPermissionCallback {
            override fun onGranted(
                permissions: MutableList<String>,
                all: Boolean
            ) {
                // Granted and denied both go to one handler, which rereads each permission's state
                // rather than trusting the callback flags. A partial grant is followed by onDenied,
                // which reports the whole request once.
                if (all) onRequestPermissionsResult(activity, permissions)
            }

            override fun onDenied(
                denied: MutableList<String>,
                never: Boolean
            ) {
                // Handles the whole requested list, with nulls dropped, not just the denied ones,
                // so the maps cover every permission asked for.
                onRequestPermissionsResult(activity, permissions.filterNotNull().toMutableList())
            }

        })
    }

    private var mStoreListener: StorePermissionListener? = null
    fun requestStorePermission(
        activity: Activity,
        array: Array<String>,
        listener: StorePermissionListener
    ) {
        if (array.size == 0) {
            return
        }
        // Kept apart from mListener, so a storage request does not replace the general listener.
        mStoreListener = listener
        val newArr: Array<String>
        // On Android 14 and newer, the partial photo and video permission is put first, ahead of
        // the caller's permissions.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            val newList = array.toMutableList()
            newList.add(0,Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            newArr = newList.toTypedArray()
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //android 13及以上
            newArr = array
        } else {
            // Below Android 13 the caller's array is ignored, and the two legacy storage
            // permissions are asked for instead.
            newArr = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        XXPermissions.with(activity).permission(newArr).unchecked()
            .request(object : OnPermissionCallback {
                override fun onGranted(
                    permissions: MutableList<String>,
                    all: Boolean
                ) {
                    // A partial grant is followed by onDenied, which reports the whole request once.
                    if (all) onRequestPermissionsResultToStore(activity, array, permissions)
                }

                override fun onDenied(
                    permissions: MutableList<String>,
                    never: Boolean
                ) {
                    // Uses newArr, not the caller's array. On Android 12, for example, the result
                    // map's keys are WRITE_ and READ_EXTERNAL_STORAGE, whatever was passed in.
                    onRequestPermissionsResultToStore(activity, array, newArr.toMutableList())
                }

            })
    }



    /**
     * 权限请求回调
     * @param activity
     * @param permissions
     */
    private fun onRequestPermissionsResult(activity: Activity, permissions: MutableList<String>) {
        // Fills two maps keyed by permission: whether it is blocked for good, and whether it is
        // granted now.
        val mapNeverRefuse: MutableMap<String, Boolean> = HashMap()
        val mapResult: MutableMap<String, Boolean> = HashMap()
        for (permissionStr in permissions) {
            // Read before this pass updates Storage, so it reflects flags from earlier requests. A
            // granted permission always reports false.
            val refuseAgainStatus =
                if (ActivityCompat.checkSelfPermission(
                        activity,
                        permissionStr
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Storage.getBoolean(activity, "permission_refuse_again_" + permissionStr)
                } else {
                    false
                }
            mapNeverRefuse[permissionStr] = refuseAgainStatus

            //权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            val grant = ActivityCompat.checkSelfPermission(activity, permissionStr)
            // 用户是否禁止权限
            val status = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionStr)
            if (grant != PackageManager.PERMISSION_GRANTED) {
                // A rationale means the user denied but can still be asked, so the first refusal
                // is recorded and the blocked flag is cleared.
                if (status) {
                    //用户拒绝了权限，且没有勾选”不再提示”
                    Storage.saveBoolean(activity, "permission_refuse_" + permissionStr, true)
                    Storage.saveBoolean(activity, "permission_refuse_again_" + permissionStr, false)
                }
            }
            if (grant == PackageManager.PERMISSION_DENIED) {
                // Denied with no rationale means either never asked or "don't ask again". An
                // earlier recorded refusal tells these apart. For example, a first denial sets
                // refuse_=true and again=false; a second denial with no rationale then sets
                // again=true.
                if (!status) {
                    //用户拒绝了权限，且勾选了”不再提示”
                    if (Storage.contains(activity, "permission_refuse_" + permissionStr)) {
                        //之前已经保存了拒绝过权限弹窗
                        Storage.saveBoolean(activity, "permission_refuse_again_" + permissionStr, true)
                    }
                }
            }
            val isGrant =
                ActivityCompat.checkSelfPermission(activity, permissionStr) == PackageManager.PERMISSION_GRANTED
            mapResult[permissionStr] = isGrant
        }
        // The blocked-flags map is delivered before the grant map.
        if (mListener != null) {
            mListener!!.requestResultIsRefuse(mapNeverRefuse)
        }
        if (mListener != null) {
            mListener!!.requestResult(mapResult)
        }
    }




    private fun onRequestPermissionsResultToStore(
        activity: Activity,
        array: Array<String>,
        permissions: MutableList<String>
    ) {
        // Picks the permission that decides whether the request is treated as blocked. On Android
        // 13 it is the caller's first entry, which exists because empty arrays return early.
        val permission: String
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            permission = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = array[0]
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        }

        // The blocked flag checked here comes from earlier requests, since this round's
        // bookkeeping runs only after this check.
        if (ActivityCompat.checkSelfPermission(
                activity,
                permission
            ) != PackageManager.PERMISSION_GRANTED && Storage.getBoolean(
                activity,
                "permission_refuse_again_" + permission
            )
        ) {
            //已经拒绝过此权限，且权限弹窗不再提示
            mStoreListener!!.requestResultIsRefuse()
            // Returning here skips both the result map and this round's flag updates.
            return
        }
        val mapResult: MutableMap<String, Boolean> = HashMap()
        // Same refusal bookkeeping as onRequestPermissionsResult, applied to the version-adjusted
        // list.
        for (permissionStr in permissions) {

            //权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            val grant = ActivityCompat.checkSelfPermission(activity, permissionStr)
            // 用户是否禁止权限
            val status = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionStr)
            if (grant != PackageManager.PERMISSION_GRANTED) {
                if (status) {
                    //用户拒绝了权限，且没有勾选”不再提示”
                    Storage.saveBoolean(activity, "permission_refuse_" + permissionStr, true)
                    Storage.saveBoolean(activity, "permission_refuse_again_" + permissionStr, false)
                }
            }
            if (grant == PackageManager.PERMISSION_DENIED) {
                if (!status) {
                    //用户拒绝了权限，且勾选了”不再提示”
                    if (Storage.contains(activity, "permission_refuse_" + permissionStr)) {
                        //之前已经保存了拒绝过权限弹窗
                        Storage.saveBoolean(activity, "permission_refuse_again_" + permissionStr, true)
                    }
                }
            }
            val isGrant =
                ActivityCompat.checkSelfPermission(activity, permissionStr) == PackageManager.PERMISSION_GRANTED
            mapResult[permissionStr] = isGrant
        }
        // The map holds every permission asked for, which on Android 14 and newer include the
        // added partial-media permission.
        mStoreListener!!.requestResult(mapResult)
    }
}
