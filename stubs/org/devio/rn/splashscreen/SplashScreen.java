/* Stand-in for the React Native splash screen library: it logs the request and shows nothing; see README. */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.util.Log;

public class SplashScreen {
  public static void show(Activity activity) {
    Log.i("SplashScreen", "show " + activity.getClass().getSimpleName());
  }
}
