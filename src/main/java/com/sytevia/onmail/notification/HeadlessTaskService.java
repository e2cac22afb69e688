package com.sytevia.onmail.notification;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Started by RCTManager.handleNotificationAction when the app is not in the foreground. It hands
 * the intent's extras, "event" and "param", to one JS task.
 */
public class HeadlessTaskService extends HeadlessJsTaskService {

    public static final String TASK_KEY = "HeadlessTask";

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return null;
        }
        return new HeadlessJsTaskConfig(TASK_KEY, Arguments.fromBundle(extras), 5000, true);
    }
}
