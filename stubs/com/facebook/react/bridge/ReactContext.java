/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

/**
 * The JS side stands in as the event emitter that getJSModule returns: each event is written to
 * the log under the tag ReactNativeJS.
 */
public class ReactContext extends ContextWrapper {
  public static final String JS_LOG_TAG = "ReactNativeJS";

  private List<NativeModule> nativeModules;
  private Activity currentActivity;
  private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
      (eventName, data) -> Log.i(JS_LOG_TAG, eventName + " " + data);

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithModules(List<NativeModule> modules) {
    nativeModules = modules;
  }

  public boolean hasActiveCatalystInstance() {
    return nativeModules != null;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(eventEmitter);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : nativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }
}
