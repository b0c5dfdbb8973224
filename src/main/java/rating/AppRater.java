/*
 * Counts launches and keeps the first-launch time in private "app_rater" preferences, then decides
 * whether a rating prompt is due. init is meant to run once per launch, before shouldShowPrompt is
 * asked.
 */
package rating;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRater {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit()
                .putInt("launches", prefs.getInt("launches", 0) + 1)
                .putLong("first_launch", prefs.getLong("first_launch", System.currentTimeMillis()))
                .apply();
    }

    public static boolean shouldShowPrompt(Context context, int launches, int days) {
        SharedPreferences prefs = prefs(context);
        boolean show = !prefs.getBoolean("shown", false)
                && prefs.getInt("launches", 0) >= launches
                && System.currentTimeMillis() - prefs.getLong("first_launch", 0) >= days * 86400000L;
        // The first true result sets "shown", so the method returns true at most once.
        if (show) {
            prefs.edit().putBoolean("shown", true).apply();
        }
        return show;
    }
}
