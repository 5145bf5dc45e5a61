/*
 * Stores and reads simple values in one private SharedPreferences file named after the app's
 * package plus "_data". Each call fetches that file again from the Context it is given, so the
 * helpers share no state beyond the stored data. Saves write synchronously with commit, and each
 * getter returns an empty or zero default when the Context is null.
 */
package com.elrevan.googleplay;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    /**
     * For example, a package named p gives a file named p_data. MODE_PRIVATE keeps the file
     * readable only by this app.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_data", Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key){
        return getSharedPreferences(context).contains(key);
    }

    public static void saveString(Context context, String key, String obj) {
        // A null value is stored as an empty string, so the key then exists and getString returns
        // "" rather than the caller's default.
        if (obj == null) {
            obj = "";
        }
        // commit writes before it returns, so it blocks the calling thread until the write is
        // done.
        getSharedPreferences(context).edit().putString(key, obj).commit();
    }

    public static void saveFloat(Context context, String key, float f) {
        getSharedPreferences(context).edit().putFloat(key, f).commit();
    }

    public static void saveBoolean(Context context, String key, boolean bool) {
        getSharedPreferences(context).edit().putBoolean(key, bool).commit();
    }

    public static void saveInt(Context context, String key, int num) {
        getSharedPreferences(context).edit().putInt(key, num).commit();
    }

    public static void saveLong(Context context, String key, long num) {
        getSharedPreferences(context).edit().putLong(key, num).commit();
    }

    public static String getString(Context context, String key) {
        if(context == null){
            return "";
        }
        return getSharedPreferences(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        if(context == null){
            // With a null Context this returns "", not defValue.
            return "";
        }
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static float getFloat(Context context, String key) {
        if(context == null){
            return 0f;
        }
        return getSharedPreferences(context).getFloat(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // A null Context gives false even when defValue is true.
        if(context == null){
            return false;
        }
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        if(context == null){
            return 0;
        }
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key) {
        if(context == null){
            return 0L;
        }
        return getSharedPreferences(context).getLong(key, 0);
    }

}
