/*
 * Lets the JS side choose light, dark or follow-system appearance. setDarkMode maps the string to
 * an AppCompatDelegate night-mode constant and compares it with the value DarkModeUtils reports as
 * saved. Only on a change does it write the new value to shared preferences and post setNightMode.
 * setNightMode reads the saved value back instead of taking a parameter, so the save must happen
 * before the post.
 */
package com.sytevia.onmail.rctpackage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import com.sytevia.onmail.R;
import com.sytevia.onmail.helper.DarkModeUtils;
import com.sytevia.onmail.helper.EdoAppHelper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DarkMode extends ReactContextBaseJavaModule {

    private static final String TAG = "DarkMode";
    /**
     * Kept for the resource, drawable and shared-preference lookups done by the private helpers.
     */
    private ReactApplicationContext RCTContext;

    DarkMode(ReactApplicationContext context){
        super(context);
        RCTContext = context;
    }

    @ReactMethod
    public void setDarkMode(String mode) {
        // A null mode stays at MODE_NIGHT_FOLLOW_SYSTEM. Unrecognised strings also map to it.
        int darkMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;

        // mode => 1: Light,   2: Dark,  -1: Following system
        if (mode != null) {
            if (mode.equalsIgnoreCase("light")) {
                darkMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (mode.equalsIgnoreCase("dark")) {
                darkMode = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                darkMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            }
        }

        // Calling again with the mode already saved writes nothing and leaves the window
        // background untouched.
        if (getSavedDarkMode() != darkMode) {
            saveDarkMode(darkMode);

            // Runs later through EdoAppHelper.post; by then saveDarkMode has already updated the
            // preference that the task reads.
            EdoAppHelper.post(() -> setNightMode());

        }
    }

    private void setNightMode() {
        int darkMode = getSavedDarkMode();
        // A saved follow-system is resolved to the system mode. Any value other than
        // MODE_NIGHT_NO gets the dark background below.
        if (darkMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            darkMode = getCurrentSystemDarkMode();
        }
        // Without a current activity or window the background is left as it is, though the new
        // mode stays saved.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (darkMode == AppCompatDelegate.MODE_NIGHT_NO) {
                    window.setBackgroundDrawable(RCTContext.getDrawable(R.color.window_background_light));
                } else {
                    window.setBackgroundDrawable(RCTContext.getDrawable(R.color.window_background_dark));
                }
            }
        }
    }

    private int getCurrentSystemDarkMode() {
        return DarkModeUtils.getCurrentSystemDarkMode(RCTContext);
    }

    /**
     * The preference file and key names come from string resources; apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private void saveDarkMode(int darkMode) {
        String sharePreference = RCTContext.getString(R.string.rnSharePreference);
        SharedPreferences sharedPreferences = RCTContext.getSharedPreferences(sharePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RCTContext.getString(R.string.rnSharePreference_key_DarkMode), darkMode);
        editor.apply();
        Log.d(TAG, "Saving dark mode to " + darkMode);
    }

    private int getSavedDarkMode() {
        return DarkModeUtils.getSavedDarkMode(RCTContext);
    }

    /**
     * React Native exposes the module to JS under this name, which is the same string used as the
     * log tag.
     */
    @Override
    public String getName() {
        return TAG;
    }

}
