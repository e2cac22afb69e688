package com.sytevia.onmail;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sytevia.onmail.rctpackage.DarkMode;
import com.sytevia.onmail.rctpackage.RCTModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the app as Android does (MainApplication, then MainActivity
 * created, started and resumed), with -Dstart.action and -Dstart.data for the intent, and prints
 * the app's log, where the JS side's events stand under ReactNativeJS.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String action = System.getProperty("start.action");
        String data = System.getProperty("start.data");
        if (action != null && !action.isEmpty()) {
            intent.setAction(action);
        }
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("MainActivity created, started and resumed: " + !activity.isFinishing());
        System.out.println("Intent left for the JS side: " + activity.getIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        System.out.println("Native modules registered: "
                + RCTModule.getReactContext().getNativeModule(RCTModule.class).getName() + ", "
                + RCTModule.getReactContext().getNativeModule(DarkMode.class).getName());
    }
}
