/*
 * Reads and writes string values in one private SharedPreferences file named from the package name
 * plus a fixed suffix, so both methods share one store.
 */
package app.stats;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static String getStoredString(Context context, String key) {
        if (context == null) {
            // A null context returns the same empty string as a missing key.
            return "";
        }
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "_statistics_data", Context.MODE_PRIVATE);

        return prefs.getString(key, "");
    }

    public static void putStoredString(Context context, String key, String value) {
        if (null == value) {
            value = "";
        }
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "_statistics_data", Context.MODE_PRIVATE);
        // commit writes synchronously before this method returns.
        prefs.edit().putString(key, value).commit();
    }
}
