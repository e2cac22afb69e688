/*
 * Tracks how many activities sit between onActivityStarted and onActivityStopped by moving one int
 * up and down. The other five callbacks are left empty, so creation, resume, pause, state saving
 * and destruction do not change the count.
 */
package com.sytevia.onmail;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Counts the activities that are started and not yet stopped, so MainApplication can tell whether
 * the app is in the background.
 */
public class EmailApplicationLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Zero means no activity is started. When one activity opens another, the new one starts
     * before the old one stops, so the count briefly reads 2 instead of passing through 0.
     */
    private int openingActivityCount = 0;

    public int getOpeningActivityCount() {
        return openingActivityCount;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        openingActivityCount++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        openingActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
