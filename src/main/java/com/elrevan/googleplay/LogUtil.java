/*
 * Forwards log calls to android.util.Log at the debug, verbose, warning, info and error levels,
 * but only while one shared static flag is on. Every method checks that flag first. The
 * one-argument forms use the fixed tag, and the others take the caller's tag and an optional
 * Throwable.
 */
package com.elrevan.googleplay;

import android.util.Log;

public class LogUtil {
    private final static String TAG = "AppStatisticsLogUtil";
    /**
     * Starts as true, so every level logs until init(false) turns logging off; this one flag gates
     * all levels.
     */
    private static boolean mDebug = true;

    /**
     * Sets the flag that every method below reads; any call made before this uses the default of
     * true.
     */
    public static void init(boolean debug){
        mDebug = debug;
    }

    public static void d( String message){
        if(mDebug) {
            Log.d(TAG, message);
        }
    }

    public static void d( String tag, String message){
        if(mDebug) {
            Log.d(tag, message);
        }
    }

    public static void d( String tag, String message, Throwable tr){
        if(mDebug) {
            Log.d(tag, message, tr);
        }
    }


    public static void v( String message){
        if(mDebug) {
            Log.v(TAG, message);
        }
    }

    public static void v( String tag, String message){
        if(mDebug) {
            Log.v(tag, message);
        }
    }

    public static void v( String tag, String message, Throwable tr){
        if(mDebug) {
            Log.v(tag, message, tr);
        }
    }


    public static void w(String message){
        if(mDebug) {
            Log.w(TAG, message);
        }
    }

    public static void w(String tag, String message){
        if(mDebug) {
            Log.w(tag, message);
        }
    }

    /**
     * Logs only the Throwable, with no message text; only the warning level has this overload.
     */
    public static void w( String tag, Throwable tr){
        if(mDebug) {
            Log.w(tag, tr);
        }
    }

    public static void w(String tag, String message, Throwable tr){
        if(mDebug) {
            Log.w(tag, message, tr);
        }
    }


    public static void i(String message){
        if(mDebug) {
            Log.i(TAG, message);
        }
    }

    public static void i(String tag, String message){
        if(mDebug) {
            Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable tr){
        if(mDebug) {
            Log.i(tag, message, tr);
        }
    }


    public static void e(String message){
        if(mDebug) {
            Log.e(TAG, message);
        }
    }

    public static void e( String tag, String message){
        if(mDebug) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable tr){
        if(mDebug) {
            Log.e(tag, message, tr);
        }
    }
}
