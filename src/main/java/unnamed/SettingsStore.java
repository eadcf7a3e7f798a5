package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's settings: HideInfo, ColumnNo and ColumnChange in its default SharedPreferences. */
public class SettingsStore {

    public SharedPreferences prefs;

    public SettingsStore(Context context) {
    }

    /** Opens the preferences; must run before prefs or columnCount() is read. */
    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The number of grid columns the user chose, 3 until one is chosen. */
    public int columnCount() {
        return prefs.getInt("ColumnNo", 3);
    }
}
