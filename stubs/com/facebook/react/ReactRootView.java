/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

/** The view a React component renders into; here it starts the React context and logs the run. */
public class ReactRootView extends FrameLayout {
  public ReactRootView(Context context) {
    super(context);
  }

  public void setIsFabric(boolean isFabric) {
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
    reactInstanceManager.createReactContextInBackground();
    Log.i(ReactContext.JS_LOG_TAG, "Running \"" + moduleName + "\"");
  }
}
