/*
 * Hosts the React Native root component and adapts the window around it. It applies the saved
 * dark-mode choice to the window background at each lifecycle step. It rewrites mailto SENDTO
 * intents into VIEW intents so the deep-link handler picks them up on resume, and it clears
 * notifications when the app returns to the foreground. While the activity is started, it listens
 * for window layout changes and forwards the fold posture to JavaScript as a Foldable event. The
 * stored intent is shared state: onCreate and onNewIntent rewrite and store it, and onResume
 * consumes it and clears it once handled.
 */
package com.sytevia.onmail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.sytevia.onmail.deeplink.DeepLinkManager;
import com.sytevia.onmail.helper.DarkModeUtils;
import com.sytevia.onmail.helper.EdoAppHelper;
import com.sytevia.onmail.helper.EdoLog;
import com.sytevia.onmail.notification.EmailNotificationManager;
import com.sytevia.onmail.rctpackage.RCTEvent;
import com.sytevia.onmail.rctpackage.RCTManager;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.Task;

import java.util.List;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

  private static final String TAG = "MainActivity";

  private final LayoutStateChangeCallback layoutStateChangeCallback = new LayoutStateChangeCallback();
  private WindowInfoTrackerCallbackAdapter windowInfoTracker;
  /**
   * This is set to true the first time any folding feature is reported and is never reset, so
   * later reports still say foldable even when they contain no fold.
   */
  private Boolean isFoldable = false;

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return  "OnmailClient";
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    //设置启动页面
    SplashScreen.show(this);
    // handle SENDTO scheme.
    Intent intent = getIntent();
    if (intent != null) {
      String action = intent.getAction();
      // SENDTO is rewritten in place and stored so that processDeeplink, which accepts only
      // ACTION_VIEW, handles mailto links as well.
      if (Intent.ACTION_SENDTO.equals(action)) {
        intent.setAction(Intent.ACTION_VIEW);
        setIntent(intent);
      }
    }

    if (getResources().getBoolean(R.bool.portrait_only)){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // This runs before super.onCreate so the window background already matches the saved theme
    // when the content is created.
    setNightMode();
    // Passing null means no saved view or fragment state is restored when the activity is
    // recreated, and the React root starts fresh.
    super.onCreate(null);
    windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this));
  }

  /**
   * On failure it logs the exception and returns without reading the result, because getResult
   * throws on an unsuccessful task.
   */
  private static void logFcmToken(@NonNull Task<String> task) {
    if (!task.isSuccessful()) {
      Log.w("notification", "Fetching FCM registration token failed", task.getException());
      return;
    }
    EdoLog.d("notification", "token = %s", task.getResult());
  }

  @Override
  protected void onResume() {
    setNightMode();
    super.onResume();
    // This runs after super.onResume, so the stored intent is dispatched to an already resumed
    // activity. Cancelling notifications is posted to a background thread.
    processDeeplink();
    EdoAppHelper.postToBG(EmailNotificationManager::cancelAllNotifications);
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  /**
   * The Fabric renderer and the concurrent root both follow IS_NEW_ARCHITECTURE_ENABLED, which is
   * false, so the legacy renderer is used.
   */
  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    /**
     * 禁用Fabric 及 TurboModule
     */
    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      reactRootView.setIsFabric(BuildConfig.IS_NEW_ARCHITECTURE_ENABLED);
      return reactRootView;
    }

    @Override
    protected boolean isConcurrentRootEnabled() {
      return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    if(intent == null) {
      return;
    }
    // handle SENDTO scheme
    String action = intent.getAction();
    if(Intent.ACTION_SENDTO.equals(action)) {
      intent.setAction(Intent.ACTION_VIEW);
    }

    setNightMode();
    // The intent is stored before super so that the following onResume sees it in processDeeplink.
    setIntent(intent);
    super.onNewIntent(intent);
  }

  @Override
  protected void onRestart() {
    setNightMode();
    super.onRestart();
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // keep the app alive in the background instead of finishing
    moveTaskToBack(true);
  }

  private int getSavedDarkMode() {
    return DarkModeUtils.getSavedDarkMode(getApplicationContext());
  }

  private int getCurrentSystemDarkMode() {
    return DarkModeUtils.getCurrentSystemDarkMode(getApplicationContext());
  }

  /**
   * A saved FOLLOW_SYSTEM value is first replaced by the current system mode. Only MODE_NIGHT_NO
   * then gets the light background; any other value, such as MODE_NIGHT_YES, gets the dark one.
   * The global night mode is set only on API levels above 26.
   */
  private void setNightMode() {
    int darkMode = getSavedDarkMode();
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
      // change dark mode
      AppCompatDelegate.setDefaultNightMode(darkMode);
    }
    // fix color
    if (darkMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
      darkMode = getCurrentSystemDarkMode();
    }
    if (darkMode == AppCompatDelegate.MODE_NIGHT_NO) {
      getWindow().setBackgroundDrawable(getDrawable(R.color.window_background_light));
    } else {
      getWindow().setBackgroundDrawable(getDrawable(R.color.window_background_dark));
    }
  }

  private void processDeeplink() {
    Intent intent =
      getIntent();
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    Uri data = intent.getData();
    if( Intent.ACTION_VIEW.equals(action) ) {
      if (DeepLinkManager.processDeepLink(this, data, intent.getExtras())) {
        // Clearing the intent once the link is handled stops the next onResume from opening the
        // same link again. An unhandled link stays and is retried on each resume.
        setIntent(null);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registration here is paired with removal in onStop. The executor runs each callback directly
    // on the thread that delivers it.
    windowInfoTracker.addWindowLayoutInfoListener(this, command -> command.run(), layoutStateChangeCallback);
  }

  @Override
  protected void onStop() {
    super.onStop();
    windowInfoTracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
  }

  /**
   * Each layout report is mapped to a mode. A half-opened horizontal fold gives tablet, and a
   * half-opened vertical fold gives book. A flat separating fold sets isUnfold and picks tablet or
   * book by its orientation. With no folding feature the event is still sent, as normal with
   * isUnfold false. Each folding feature overwrites mode, so with several the last one decides,
   * while isUnfold stays true once set.
   */
  class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {
    @Override
    public void accept(WindowLayoutInfo layoutInfo) {
      WritableMap writeMap;
      // 获取当前折叠设备所有的DisplayFeatures
      List<DisplayFeature> displayFeatures = layoutInfo.getDisplayFeatures();

      // 判断当前设备是否是Foldable设备
      String mode = "normal";
      Boolean isUnfold = false;
      for (DisplayFeature displayFeature : displayFeatures) {
        if (displayFeature instanceof FoldingFeature) {
          isFoldable = true;
          FoldingFeature feature = (FoldingFeature) displayFeature;
          if (isTableTopPosture(feature)
            // Tabletop mode
          ) {
            mode = "tablet";
          } else if (isBookPosture(feature)
            // Book mode
          ) {
            mode = "book";
          } else if (isSeparating(feature)) {
            isUnfold = true;
            if(feature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL){
              mode = "tablet";
            }else {
              mode = "book";
            }
          } else {
            EdoLog.i(TAG, "enterNormalMode");
          }
        }
      }
      writeMap = Arguments.createMap();
      writeMap.putString("mode", mode);
      writeMap.putBoolean("isUnfold", isUnfold);
      writeMap.putBoolean("foldable", isFoldable);
      RCTManager.sendEvent(RCTEvent.RCTEvents.Foldable.toString(), writeMap);

    }

    private boolean isTableTopPosture(@Nullable FoldingFeature feature){
      return feature != null
        && feature.getState() == FoldingFeature.State.HALF_OPENED
        && feature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL;
    }

    private boolean isBookPosture(@Nullable FoldingFeature feature){
      return feature != null
        && feature.getState() == FoldingFeature.State.HALF_OPENED
        && feature.getOrientation() == FoldingFeature.Orientation.VERTICAL;
    }

    private boolean isSeparating(@Nullable FoldingFeature feature) {
      return feature != null && feature.getState() == FoldingFeature.State.FLAT &&
        feature.isSeparating();
    }
    
  }
}
