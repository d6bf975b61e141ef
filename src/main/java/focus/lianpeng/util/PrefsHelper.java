/*
 * Wraps the "focus" preferences file. getInstance returns a new helper on every call, so a chain
 * of puts must end in commit on that same object, or its edits are lost.
 */
package focus.lianpeng.util;

import android.content.Context;
import android.content.SharedPreferences;

import focus.lianpeng.App;

/**
 * The app's preferences. Writes are chained and end in commit().
 */
public class PrefsHelper {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("focus", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance() {
        return new PrefsHelper(App.getInstance().context);
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            // The editor is made on first use and then reused, so all puts on this helper share
            // one commit.
            editor = prefs.edit();
        }
        return editor;
    }

    public PrefsHelper putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public PrefsHelper putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public boolean commit() {
        return edit().commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * An absent key gives "".
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void remove(String key) {
        // Removes the key and commits at once, separately from any pending chained edits.
        prefs.edit().remove(key).commit();
    }
}
