package com.elrevan.coloryz.utils

import android.content.Context
import com.elrevan.googleplay.Storage

/**
 * The user's points balance as last read from the server, kept in the shared Storage file.
 */
object StorageUtils {
    /**
     * Both methods use the "points" key, so keep the two names in step.
     */
    fun getPoints(context: Context): Int = Storage.getInt(context, "points")

    fun savePoints(context: Context, points: Int) = Storage.saveInt(context, "points", points)
}
