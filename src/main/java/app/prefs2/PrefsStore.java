/*
 * Reads and writes string values in a private SharedPreferences file chosen by name.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PrefsStore {
    public static String getString(Context context,
                                   String prefName, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }
    public static void putStrings(Context context,
                                  String prefName, Map<String, String> map) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        if (e != null) {
            // All entries of the map go into one editor and are committed together, synchronously;
            // a null value removes its key, and an empty map commits no changes.
            for (String key : map.keySet()) {
                e.putString(key, map.get(key));
            }
            e.commit();
        }
    }
}
