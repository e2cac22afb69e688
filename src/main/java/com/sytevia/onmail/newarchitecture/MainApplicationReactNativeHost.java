/*
 * Configures the React Native host with the new architecture: autolinked packages, the "index"
 * entry module, an app-specific TurboModule delegate, and Fabric as the UIManager. When React
 * Native asks for JSI modules, the anonymous package returns one UIManager spec. Its provider
 * fills a ComponentFactory with core and then app components, wraps the instance manager's view
 * managers in a registry, and passes both to a FabricJSIModuleProvider.
 */
package com.sytevia.onmail.newarchitecture;

import android.app.Application;

import com.sytevia.onmail.newarchitecture.components.MainComponentsRegistry;
import com.sytevia.onmail.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.uimanager.ViewManagerRegistry;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  /**
   * Returning false turns developer support off, so the host loads the packaged JavaScript bundle
   * rather than fetching one from a dev server, and no dev menu is offered.
   */
  @Override
  public boolean getUseDeveloperSupport() {
    return false;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    // Only packages in this list are registered with the React instance; PackageList supplies the
    // autolinked ones.
    @SuppressWarnings("UnnecessaryLocalVariable")
    List<ReactPackage> packages = new PackageList(this).getPackages();

    return packages;
  }

  @Override
  protected String getJSMainModuleName() {
    return "index";
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    // The builder makes React Native create MainApplicationTurboModuleManagerDelegate, which
    // declares native methods for resolving TurboModules.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
    return new JSIModulePackage() {
      @Override
      public List<JSIModuleSpec> getJSIModules(
              final ReactApplicationContext reactApplicationContext,
              final JavaScriptContextHolder jsContext) {
        final List<JSIModuleSpec> specs = new ArrayList<>();
        specs.add(
                new JSIModuleSpec() {
                  @Override
                  public JSIModuleType getJSIModuleType() {
                    return JSIModuleType.UIManager;
                  }

                  @Override
                  public JSIModuleProvider<UIManager> getJSIModuleProvider() {
                    // Both registries write into this one factory, core components first, so
                    // Fabric sees the built-in and the app components together.
                    final ComponentFactory componentFactory = new ComponentFactory();
                    CoreComponentsRegistry.register(componentFactory);

                    MainComponentsRegistry.register(componentFactory);

                    // The view managers come from this host's own instance manager for the same
                    // context, so Fabric gets the set built from the packages above.
                    ReactInstanceManager reactInstanceManager = getReactInstanceManager();

                    ViewManagerRegistry viewManagerRegistry =
                            new ViewManagerRegistry(
                                    reactInstanceManager.getOrCreateViewManagers(reactApplicationContext));
                    return new FabricJSIModuleProvider(
                            reactApplicationContext,
                            componentFactory,
                            ReactNativeConfig.DEFAULT_CONFIG,
                            viewManagerRegistry);
                  }
                });

        return specs;
      }
    };
  }
}
