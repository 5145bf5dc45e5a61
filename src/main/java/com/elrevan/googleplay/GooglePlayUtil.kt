/*
 * Small stateless helpers for facts about the app and for formatting: the last package segment as
 * the soft name sent to the back end, a fixed channel and config-name suffix, the installed
 * version name, half-up rounding of a float, and the current time as text.
 */
package com.elrevan.googleplay

import android.content.Context
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GooglePlayUtil {

    // 软件名: 包名最后一段 (com.elrevan.coloryz -> coloryz)
    fun getSoftName(context: Context): String {
        // A package name with no dot comes back whole, because substringAfterLast returns the
        // input when the separator is missing.
        return context.packageName.substringAfterLast('.')
    }

    // 渠道
    fun getChannel(context: Context): String {
        return "googleplay"
    }

    // 配置文件名后缀: .../app/statics/{soft}/{language}_config.json
    fun getConfigName(context: Context): String {
        return "_config"
    }

    // 版本名 (versionName)
    fun getVersion(context: Context): String {
        // versionName may be null in the package info, and then an empty string is returned.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    // 四舍五入保留 scale 位小数
    fun getBigDecimal(value: Float, scale: Int): BigDecimal {
        // Going through value.toString() keeps the float's shortest decimal form, so 2.675f at
        // scale 2 gives 2.68. Building from the float's double value would start from 2.67499995…
        // and give 2.67.
        return BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP)
    }

    // 当前时间, 按 pattern 格式化
    fun getTime(pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
    }
}
