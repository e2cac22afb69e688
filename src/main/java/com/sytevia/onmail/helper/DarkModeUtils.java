package com.sytevia.onmail.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.sytevia.onmail.R;

public final class DarkModeUtils {

    // returns 2 when the system is in night mode, otherwise 1
    public static int getCurrentSystemDarkMode(Context context) {
        int darkMode = 1;
        // The check is strictly above O, so on API 26 and below the result is always 1, whatever
        // the system setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            int currentNightMode = context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_YES:
                    darkMode = 2;
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default:
                    darkMode = 1;
                    break;
            }
        }
        return darkMode;
    }
    /**
     * Reads from the preference file named by a string resource, not the EdoPreference file.
     * Returns -1 when no dark mode has been saved.
     */
    public static int getSavedDarkMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.rnSharePreference), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(context.getString(R.string.rnSharePreference_key_DarkMode), -1);
    }
}
