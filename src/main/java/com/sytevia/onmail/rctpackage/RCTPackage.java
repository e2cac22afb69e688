/*
 * Hands React Native the app's two native modules, each built on the ReactApplicationContext
 * passed to createNativeModules, in a new list on every call. createViewManagers returns an
 * immutable empty list, so the package adds no UI components.
 */
package com.sytevia.onmail.rctpackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules, added by MainApplication: RCTModule and DarkMode. No view managers.
 */
public class RCTPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RCTModule(reactContext));
        modules.add(new DarkMode(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
