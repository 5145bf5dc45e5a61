package com.elrevan.coloryz.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.elrevan.coloryz.R
import com.elrevan.googleplay.GooglePlayUtil
import java.io.File
import java.math.BigDecimal

object Utils {

    // value 保留 scale 位小数, 四舍五入
    fun getBigDecimal(value: Float, scale: Int): BigDecimal = GooglePlayUtil.getBigDecimal(value, scale)

    /**
     * Read from the current configuration, so it changes with rotation and window size.
     */
    fun getScreenWidthDp(context: Context): Int = context.resources.configuration.screenWidthDp

    /**
     * Local cache name of a template preview in App.imagePathFile: the animated webp preview when
     * the template has one, else its cover.
     */
    fun getImageFileName(templateId: Int, hasWebp: Boolean): String =
        "template_$templateId" + if (hasWebp) ".webp" else ".jpg"

    /**
     * Local name of a task's picture in App.imagePathFile: the full image, or the
     * "<task_id>_small.jpg" thumbnail the history list looks for.
     */
    fun getTaskFileName(taskId: String, isOriginal: Boolean): String =
        if (isOriginal) "$taskId.jpg" else "${taskId}_small.jpg"

    /**
     * Copies file into the shared Pictures/<app name> folder through MediaStore.
     */
    fun refreshToGallery(context: Context, file: File, fileName: String) {
        // DISPLAY_NAME is fileName, not file.name, so the gallery entry can differ from the cache
        // name.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH exists from Android 10. Older versions set no folder here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name))
            }
        }
        // If MediaStore returns no row, nothing is copied and no toast is shown.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // The file is copied byte for byte and its MIME type is always recorded as image/jpeg.
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        // The download listener calls this off the main thread
        ContextCompat.getMainExecutor(context).execute {
            Toast.makeText(context, R.string.successfully, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Turns "\uXXXX" escapes left in server text into their characters; other text is unchanged.
     */
    fun convertUnicodeLikeJson(text: String): String =
        Regex("\\\\u([0-9a-fA-F]{4})").replace(text) { it.groupValues[1].toInt(16).toChar().toString() }
}
