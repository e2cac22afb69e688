/* Stand-in for React Native's SoLoader: no native library is loaded on this JVM; see README. */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
  }

  /** Loads nothing and answers false. */
  public static boolean loadLibrary(String shortName) {
    return false;
  }
}
