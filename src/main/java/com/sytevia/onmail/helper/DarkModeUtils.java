package com.sytevia.onmail.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.sytevia.onmail.R;

public final class DarkModeUtils {

    // returns MODE_NIGHT_YES when the system is in night mode, otherwise MODE_NIGHT_NO
    public static int getCurrentSystemDarkMode(Context context) {
        int darkMode = AppCompatDelegate.MODE_NIGHT_NO;
        // The check is strictly above O, so on API 26 and below the result is always
        // MODE_NIGHT_NO, whatever the system setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            int currentNightMode = context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_YES:
                    darkMode = AppCompatDelegate.MODE_NIGHT_YES;
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default:
                    darkMode = AppCompatDelegate.MODE_NIGHT_NO;
                    break;
            }
        }
        return darkMode;
    }
    /**
     * Reads from the preference file named by a string resource, not the EdoPreference file.
     * Returns MODE_NIGHT_FOLLOW_SYSTEM when no dark mode has been saved.
     */
    public static int getSavedDarkMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.rnSharePreference), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(context.getString(R.string.rnSharePreference_key_DarkMode), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
