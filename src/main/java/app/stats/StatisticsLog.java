/*
 * Logs messages at error level under one fixed tag.
 */
package app.stats;

import android.util.Log;

/**
 * 日志输出
 */
public class StatisticsLog {
    /**
     * Setting this false suppresses all output.
     */
    public static boolean enabled = true;

    public static void log(String message) {
        if (enabled) {
            Log.e("AppStatisticsLogUtil", message);
        }
    }
}
