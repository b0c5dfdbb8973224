/*
 * A static holder for the effect color string, kept in the default shared preferences. init must
 * run before getColor or setColor, because both use the static prefs.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvavik.mosaic.R;

/**
 * The effect color, under the key of the settings screen's list preference.
 */
public class ColorPrefs {

    private static SharedPreferences prefs;
    private static String defaultColor;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The first entry of the color list is the value used until a color is saved.
        defaultColor = context.getResources().getStringArray(R.array.color_picker)[0];
    }

    public static String getColor() {
        return prefs.getString("color", defaultColor);
    }

    public static void setColor(String color) {
        // apply() writes to disk later but updates memory at once, so the next getColor already
        // sees the new color.
        prefs.edit().putString("color", color).apply();
    }
}
