/*
 * Robolectric tests that launch MainActivity with chosen intents and device qualifiers, then check
 * the outcome. They look at the window background, the requested orientation, the notification
 * manager, stored preferences and the text the React side writes under React's JS log tag. The
 * static jsLog and idleBackground helpers are public because NotificationTest and
 * NativeModulesTest import them. The tests cover start-up, dark mode and tablet rotation, mailto
 * rewriting, delayed notification deep links, fold posture events, the back button and receiver
 * registration flags.
 */
package com.sytevia.onmail;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.window.layout.FoldingFeature;
import androidx.window.testing.layout.WindowLayoutInfoPublisherRule;

import com.facebook.react.bridge.ReactContext;
import com.sytevia.onmail.helper.EdoAppHelper;
import com.sytevia.onmail.helper.EdoPreference;
import com.sytevia.onmail.notification.ChannelManager;
import com.sytevia.onmail.rctpackage.DarkMode;
import com.sytevia.onmail.rctpackage.RCTModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static androidx.window.testing.layout.DisplayFeatureTesting.createFoldingFeature;
import static androidx.window.testing.layout.WindowLayoutInfoTesting.createWindowLayoutInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Lets the fold test replace the window layout info that the launched activity receives, one
     * posture per override call.
     */
    @Rule
    public WindowLayoutInfoPublisherRule publisher = new WindowLayoutInfoPublisherRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps only the message text of each entry under React's JS tag, so events that reach
     * JavaScript can be asserted as strings such as "TapNotification
     * {NotificationUserInfo={messageId=m1}}".
     */
    public static List<String> jsLog() {
        return ShadowLog.getLogsForTag(ReactContext.JS_LOG_TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Runs whatever is queued on the app helper's background handler, so the checks that follow
     * see the results of work posted there during start-up.
     */
    public static void idleBackground() {
        shadowOf(EdoAppHelper.getHandlerInBgThread().getLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; the data URI is attached only
     * when one is given.
     */
    private ActivityController<MainActivity> launch(String action, String data) {
        Intent intent = new Intent(app, MainActivity.class).setAction(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Assumes the activity painted its window with a ColorDrawable; any other background drawable
     * makes the cast throw.
     */
    private int windowColor(MainActivity activity) {
        return ((ColorDrawable) shadowOf(activity.getWindow()).getBackgroundDrawable()).getColor();
    }

    @Test
    public void startLoadsTheReactAppAndClearsShownNotifications() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify(7, new Notification.Builder(app, ChannelManager.NORMAL_CHANNEL_NAME)
                .setSmallIcon(R.drawable.icon_notification).build());
        EdoPreference.saveAccountNotifications("a@b.c", Collections.singletonList(Collections.singletonMap("messageId", "m1")));

        MainActivity activity = launch(Intent.ACTION_MAIN, null).get();
        idleBackground();

        // With no sw600dp qualifier the device is a phone, so the activity locks to portrait. With
        // no night qualifier, the light window color is expected.
        assertEquals("show MainActivity", ShadowLog.getLogsForTag("SplashScreen").get(0).msg);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(app.getColor(R.color.window_background_light), windowColor(activity));
        assertTrue(jsLog().contains("Running \"OnmailClient\""));
        ReactContext reactContext = RCTModule.getReactContext();
        assertTrue(reactContext.hasActiveCatalystInstance());
        assertNotNull(reactContext.getNativeModule(RCTModule.class));
        assertNotNull(reactContext.getNativeModule(DarkMode.class));
        assertNotNull(manager.getNotificationChannel(ChannelManager.NORMAL_CHANNEL_NAME));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(EdoPreference.getAccountNewNotifications("a@b.c").isEmpty());
    }

    @Test
    public void windowFollowsTheSavedOrSystemDarkModeAndTabletsMayRotate() {
        // sw600dp makes the device a tablet, so orientation is left unspecified. Night with no
        // saved preference keeps follow-system mode, which paints the dark window.
        RuntimeEnvironment.setQualifiers("sw600dp-night");
        MainActivity activity = launch(Intent.ACTION_MAIN, null).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(app.getColor(R.color.window_background_dark), windowColor(activity));

        // commit() writes synchronously, so the next launch already reads MODE_NIGHT_NO and shows
        // the light color even though the system qualifier still says night.
        app.getSharedPreferences(app.getString(R.string.rnSharePreference), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.rnSharePreference_key_DarkMode), AppCompatDelegate.MODE_NIGHT_NO).commit();
        activity = launch(Intent.ACTION_MAIN, null).get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(app.getColor(R.color.window_background_light), windowColor(activity));
    }

    @Test
    public void mailtoSendToBecomesViewAtLaunchAndOnNewIntent() {
        // A SENDTO mailto intent is rewritten to VIEW with its data kept, both at creation and
        // when a second intent arrives through onNewIntent.
        ActivityController<MainActivity> controller = launch(Intent.ACTION_SENDTO, "mailto:x@y.z");
        assertEquals(Intent.ACTION_VIEW, controller.get().getIntent().getAction());
        assertEquals("mailto:x@y.z", controller.get().getIntent().getDataString());

        controller.newIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:u@v.w")));
        assertEquals(Intent.ACTION_VIEW, controller.get().getIntent().getAction());
        assertEquals("mailto:u@v.w", controller.get().getIntent().getDataString());
    }

    @Test
    public void notificationDeepLinkTellsJsAndIsCleared() {
        // The activity consumes this email deep link, leaving getIntent() null, and tells JS only
        // after a delay: nothing is logged by 500 ms, but the event is there after 2 s more.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("onmail://email/m1/com.sytevia.onmail.action.VIEW_MESSAGE"))
                .setClass(app, MainActivity.class).putExtra("messageId", "m1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertNull(activity.getIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(jsLog().stream().anyMatch(m -> m.startsWith("TapNotification")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(jsLog().contains("TapNotification {NotificationUserInfo={messageId=m1}}"));

        // A deep link that is not an email link stays on the intent for the JS side to read.
        activity = launch(Intent.ACTION_VIEW, "onmail://settings/x").get();
        assertEquals("onmail://settings/x", activity.getIntent().getDataString());
    }

    @Test
    public void foldPosturesReachJsAndFoldableSticks() {
        launch(Intent.ACTION_MAIN, null);
        Rect bounds = new Rect(0, 0, 1000, 2000);
        // Four postures are sent in turn: a horizontal half-open fold maps to tablet, a vertical
        // half-open fold to book, a vertical flat fold to an unfolded book, and no fold at all to
        // normal. foldable stays true even after the fold disappears.
        publisher.overrideWindowLayoutInfo(createWindowLayoutInfo(Collections.singletonList(
                createFoldingFeature(bounds, 1000, 0, FoldingFeature.State.HALF_OPENED, FoldingFeature.Orientation.HORIZONTAL))));
        publisher.overrideWindowLayoutInfo(createWindowLayoutInfo(Collections.singletonList(
                createFoldingFeature(bounds, 500, 0, FoldingFeature.State.HALF_OPENED, FoldingFeature.Orientation.VERTICAL))));
        publisher.overrideWindowLayoutInfo(createWindowLayoutInfo(Collections.singletonList(
                createFoldingFeature(bounds, 500, 20, FoldingFeature.State.FLAT, FoldingFeature.Orientation.VERTICAL))));
        publisher.overrideWindowLayoutInfo(createWindowLayoutInfo(Collections.emptyList()));

        List<String> events = jsLog().stream().filter(m -> m.startsWith("Foldable")).collect(Collectors.toList());
        assertEquals(Arrays.asList(
                "Foldable {mode=tablet, isUnfold=false, foldable=true}",
                "Foldable {mode=book, isUnfold=false, foldable=true}",
                "Foldable {mode=book, isUnfold=true, foldable=true}",
                "Foldable {mode=normal, isUnfold=false, foldable=true}"), events);
        // A one-element array lets the callback lambda hand its first argument back out.
        Object[] answer = new Object[1];
        RCTModule.getReactContext().getNativeModule(RCTModule.class).getFoldable(args -> answer[0] = args[0]);
        assertEquals("{foldable=true}", answer[0].toString());
    }

    @Test
    public void backMovesTheAppToTheBack() {
        MainActivity activity = launch(Intent.ACTION_MAIN, null).get();
        // Back moves the task behind others instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void receiversAreKeptFromOtherAppsOnlyWhenDeviceAndTargetAre34() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        app.registerReceiver(receiver, new IntentFilter("a"));
        // Lowering targetSdkVersion on the live ApplicationInfo changes how the next registration
        // is made: the first one gets RECEIVER_NOT_EXPORTED, the second gets no flags.
        app.getApplicationInfo().targetSdkVersion = 33;
        app.registerReceiver(receiver, new IntentFilter("b"));
        // Only the last two entries come from this test, since other receivers may already be
        // registered.
        List<ShadowApplication.Wrapper> wrappers = shadowOf(app).getRegisteredReceivers();
        assertEquals(Context.RECEIVER_NOT_EXPORTED, wrappers.get(wrappers.size() - 2).flags);
        assertEquals(0, wrappers.get(wrappers.size() - 1).flags);
    }
}
