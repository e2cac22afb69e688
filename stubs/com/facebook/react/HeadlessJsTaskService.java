/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/** Starts the JS task that getTaskConfig names, starting the React context first if there is none. */
public abstract class HeadlessJsTaskService extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig == null) {
      stopSelf(startId);
      return START_NOT_STICKY;
    }
    ReactInstanceManager reactInstanceManager =
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    reactInstanceManager.createReactContextInBackground();
    Log.i(ReactContext.JS_LOG_TAG, "Running headless task " + taskConfig.getTaskKey() + " " + taskConfig.getData());
    return START_REDELIVER_INTENT;
  }

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
