/*
 * Sets up the process-wide React Native environment. It keeps a static reference to itself and
 * chooses between two React hosts by IS_NEW_ARCHITECTURE_ENABLED. In onCreate it loads native
 * libraries, creates notification channels on API 26 and above, and installs activity lifecycle
 * tracking. getContext, isBackground and getApplicationLifecycle read the instance and tracker
 * stored in onCreate, so they depend on onCreate having run.
 */
package com.sytevia.onmail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytevia.onmail.helper.Utilities;
import com.sytevia.onmail.newarchitecture.MainApplicationReactNativeHost;
import com.sytevia.onmail.notification.ChannelManager;
import com.sytevia.onmail.rctpackage.RCTPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private static EmailApplicationLifecycle applicationLifecycle;

    private static MainApplication mInstance;

    public static MainApplication getContext(){
        return mInstance;
    }
    
    /**
     * Android-14适配 注册系统广播
     */
    @NonNull
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        // Both the device and the target SDK must be 34 or higher. Only then does Android require
        // an export flag, which the three-argument overload supplies: not exported, so only this
        // app and the system can send to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    /**
     * This is the legacy host, with developer support off so the bundled JavaScript is loaded
     * rather than served. Packages are the autolinked list plus RCTPackage, Reanimated supplies
     * the JSI modules, and index is the JS entry module.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            @SuppressWarnings("UnnecessaryLocalVariable")
            List<ReactPackage> packages = new PackageList(this).getPackages();
            // Packages that cannot be autolinked yet can be added manually here
            packages.add(new RCTPackage());
            return packages;
        }

        @Override
        protected JSIModulePackage getJSIModulePackage() {
            return new ReanimatedJSIModulePackage();
        }

        // Both bundle overrides only defer to the defaults, so the bundle packaged in the app's
        // assets is used.
        @Override
        protected String getJSBundleFile() {
            return super.getJSBundleFile();
        }

        @Override
        protected String getBundleAssetName() {
            return super.getBundleAssetName();
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    private final ReactNativeHost mNewArchitectureNativeHost =
      new MainApplicationReactNativeHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
            return mNewArchitectureNativeHost;
        } else {
            return mReactNativeHost;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The flag is set before the getReactInstanceManager call below builds the instance
        // manager, so TurboModule use is decided first.
        ReactFeatureFlags.useTurboModules = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;

        mInstance = this;

        // Native libraries are initialised before the next line creates the React instance
        // manager.
        SoLoader.init(this, /* native exopackage */ false);
        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
        if(Utilities.isMoreSDK26()) {
            // 初始化系统通知渠道
            ChannelManager.init(this);
        }
        applicationLifecycle = new EmailApplicationLifecycle();
        registerActivityLifecycleCallbacks(applicationLifecycle);
    }

    /**
     * No-op in this build.
     */
    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }

    /**
     * Reports background when the tracker counts fewer than one open activity; for example, a
     * count of 0 returns true and a count of 1 returns false.
     */
    public static boolean isBackground() {
        return applicationLifecycle.getOpeningActivityCount()<1;
    }

    public static EmailApplicationLifecycle getApplicationLifecycle() {
        return applicationLifecycle;
    }
}
