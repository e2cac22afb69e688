package com.sytevia.onmail.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

/**
 * Class responsible to load the TurboModules. This class has native methods and needs a corresponding
 * C++ implementation to work correctly.
 */
public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {

  /**
   * Static so every delegate shares the load state; volatile so a write from one thread is seen by
   * others.
   */
  private static volatile boolean sIsSoLibraryLoaded;

  protected MainApplicationTurboModuleManagerDelegate(
          ReactApplicationContext reactContext, List<ReactPackage> packages) {
    super(reactContext, packages);
  }

  @Override
  protected native HybridData initHybrid();

  /**
   * Implemented in the native library loaded in maybeLoadOtherSoLibraries.
   */
  native boolean canCreateTurboModule(String moduleName);

  /**
   * Handed to the host; the base class calls build with the context and package list.
   */
  public static class Builder extends ReactPackageTurboModuleManagerDelegate.Builder {
    @Override
    protected MainApplicationTurboModuleManagerDelegate build(
            ReactApplicationContext context, List<ReactPackage> packages) {
      return new MainApplicationTurboModuleManagerDelegate(context, packages);
    }
  }

  @Override
  protected synchronized void maybeLoadOtherSoLibraries() {
    // The flag is set only after loadLibrary returns, so a failed load is tried again on the next
    // call.
    if (!sIsSoLibraryLoaded) {
      // Load the app's C++ library for the TurboModule specs, only once.
      SoLoader.loadLibrary("onmail_appmodules");

      sIsSoLibraryLoaded = true;
    }
  }
}
