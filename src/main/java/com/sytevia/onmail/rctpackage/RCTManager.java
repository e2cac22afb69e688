/*
 * Static helpers that send native events to the JS side and keep the launcher badge up to date.
 * Every event goes through sendEvent, which emits on the device event emitter of RCTModule's React
 * context. The push-token and notification helpers first wrap their data in a WritableMap under an
 * RCTEventParams key. Tapped-notification events are delayed and retried by reSendEvent until a
 * React instance is active, while other events are dropped if none is. Badge counts per account
 * live in a static map that refreshAccountBadgeCount sums and passes to setBadgeCount.
 */
package com.sytevia.onmail.rctpackage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sytevia.onmail.MainApplication;
import com.sytevia.onmail.helper.EdoAppHelper;
import com.sytevia.onmail.helper.Utilities;
import com.sytevia.onmail.notification.HeadlessTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class RCTManager {
    private final static String TAG = "RCTManager";
    /**
     * Last count stored per account id; setAccountBadge stores any int, and
     * refreshAccountBadgeCount leaves out of the total every other account whose value is not
     * positive.
     */
    private static final Map<String, Integer> accountBadgeCount = new HashMap<>();

    public static void sendEvent(final String eventName, final WritableMap params) {
        ReactContext reactContext = RCTModule.getReactContext();
        // The Foldable flag is copied into RCTModule before emitting, and is false when params is
        // null; the event itself is still emitted below.
        if (RCTEvent.RCTEvents.Foldable.toString().equals(eventName)) {
            RCTModule.setFoldable(params != null ? params.getBoolean("foldable") : false);
        }
        // A tap is never emitted straight away: the first try happens after one second, and
        // reSendEvent with count 10 allows up to 11 tries one second apart, so the event is
        // dropped about 11 seconds in if no instance becomes active.
        if (RCTEvent.RCTEvents.TapNotification.toString().equals(eventName)) {
            EdoAppHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reSendEvent(eventName, params, 10);
                }
            }, 1000);
        } else if (reactContext == null || !reactContext.hasActiveCatalystInstance()) {
            Log.d(TAG, "has no active catalyst instance, can not send event...");
        } else {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /**
     * Each inactive try with count above zero schedules another with count minus one; at zero it
     * logs and gives up, so count 0 means a single try.
     */
    public static void reSendEvent(final String eventName, final WritableMap params, final int count) {
        ReactContext reactContext = RCTModule.getReactContext();
        if (reactContext == null || !reactContext.hasActiveCatalystInstance()) {
            if (count <= 0) {
                Log.d(TAG, "still has no active catalyst instance, can not send event...");
            } else {
                EdoAppHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reSendEvent(eventName, params, count - 1);
                    }
                }, 1000);
            }
        } else
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
    }

    /**
     * The token and device details are nested under the PushTokenInfo key rather than placed at
     * the top level of the event.
     */
    public static void sendPushToken(String token) {
        Utilities utilities = new Utilities();
        WritableMap pushTokenInfo = Arguments.createMap();
        pushTokenInfo.putString("push_token", token);
        pushTokenInfo.putString("os_type", utilities.getOsType());
        pushTokenInfo.putString("os_version", utilities.getOSVersion());
        pushTokenInfo.putString("device_type", utilities.getDeviceModel());

        WritableMap params = Arguments.createMap();
        params.putMap(RCTEvent.RCTEventParams.PushTokenInfo.getValue(), pushTokenInfo);

        sendEvent(RCTEvent.RCTEvents.PushToken.toString(), params);
    }


    /**
     * userInfo must not be null; each entry is copied as a string into the nested
     * NotificationUserInfo map.
     */
    public static void notifyNewNotification(Map<String, String> userInfo) {
        WritableMap bundleInfo = Arguments.createMap();
        for (Map.Entry<String, String> entry : userInfo.entrySet()) {
            bundleInfo.putString(entry.getKey(), entry.getValue());
        }
        WritableMap params = Arguments.createMap();
        params.putMap(RCTEvent.RCTEventParams.NotificationUserInfo.getValue(), bundleInfo);
        sendEvent(RCTEvent.RCTEvents.NewMessageNotification.toString(), params);
    }

    /**
     * Only a process whose name equals the package name counts, and only at IMPORTANCE_FOREGROUND;
     * a null process list is treated as background.
     */
    private static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null bundle, an empty action, or an action not in the switch leaves nothing to send, and
     * the method returns. Otherwise the event goes to JS every time, and when the app is not in
     * the foreground the same event is also handed to HeadlessTaskService.
     */
    public static void handleNotificationAction(Bundle bundle, String action) {
        if (bundle == null || TextUtils.isEmpty(action)) {
            return;
        }
        String event = null;
        switch (action) {
            case "com.sytevia.onmail.action.VIEW_MESSAGE":
                event = RCTEvent.RCTEvents.TapNotification.toString();
                break;
            case "com.sytevia.onmail.action.MARK_DONE":
                event = RCTEvent.RCTEvents.MarkDone.toString();
                break;
            case "com.sytevia.onmail.action.MARK_READ":
                event = RCTEvent.RCTEvents.MarkAsRead.toString();
                break;
            case "com.sytevia.onmail.action.MARK_SPAM":
                event = RCTEvent.RCTEvents.MarkAsSpam.toString();
                break;
            case "com.sytevia.onmail.action.BLOCK":
                event = RCTEvent.RCTEvents.BlockSender.toString();
                break;
            case "com.sytevia.onmail.action.MOVE_TRASH":
                event = RCTEvent.RCTEvents.MoveToTrash.toString();
                break;
            case "com.sytevia.onmail.action.ACCEPT_CONTACT":
                event = RCTEvent.RCTEvents.AcceptContact.toString();
                break;
            case "com.sytevia.onmail.action.BLOCK_CONTACT":
                event = RCTEvent.RCTEvents.BlockContact.toString();
                break;
        }
        if (TextUtils.isEmpty(event)) {
            return;
        }
        WritableMap userInfo = Arguments.fromBundle(bundle);
        WritableMap params = Arguments.createMap();
        params.putMap(RCTEvent.RCTEventParams.NotificationUserInfo.getValue(), userInfo);
        sendEvent(event, params);

        // Any exception while checking the foreground state or starting the service is logged and
        // swallowed; the JS event has already been sent by then.
        try {
            if (!isAppOnForeground(MainApplication.getContext())) {
                JSONObject json = new JSONObject();
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = bundle.get(key);
                    // JSONObject.wrap returns null for values it cannot convert, and put with a
                    // null value stores no key, so such extras are missing from the service's
                    // param string.
                    json.put(key, JSONObject.wrap(value));
                }
                Log.w("HeadlessTaskService", "start " + event);
                Intent service = new Intent(MainApplication.getContext(), HeadlessTaskService.class);
                Bundle b = new Bundle();
                b.putString("event", event);
                b.putString("param", json.toString());
                service.putExtras(b);
                MainApplication.getContext().startService(service);
            }
        } catch (Exception e) {
            Log.w("HeadlessTaskService", "can not start service: " + e.getMessage());
        }


    }

    /**
     * Zero or a negative count clears the badge; for a positive count, a device type matching the
     * one string checked here has the badge removed instead of set.
     */
    public static void setBadgeCount(int count) {
        if (count <= 0) {
            ShortcutBadger.applyCount(MainApplication.getContext(), 0);
            ShortcutBadger.removeCount(MainApplication.getContext());
        } else {
            Utilities utilities = new Utilities();
            String deviceType = utilities.getDeviceType();
            if ("Xiaomi".equalsIgnoreCase(deviceType)) {
                ShortcutBadger.removeCount(MainApplication.getContext());
            } else {
                ShortcutBadger.applyCount(MainApplication.getContext(), count);
            }
        }

    }

    public static void setAccountBadge(String accountId, int count) {
        accountBadgeCount.put(accountId, count);
    }

    /**
     * A zero or negative count never replaces the stored one; the stored value is used instead.
     * With {A:3, B:2}, refreshing A with 0 keeps A at 3 and shows 5, and refreshing C with 4
     * stores C and shows 9. If A is stored as -1, A's own share is 0 and the total is just the
     * other positive counts.
     */
    public static void refreshAccountBadgeCount(String accountId, int count) {
        int storedCount = accountBadgeCount.containsKey(accountId) ?
                accountBadgeCount.get(accountId)
                : 0;
        if (storedCount > -1 && count > 0) {
            setAccountBadge(accountId, count);
        } else {
            count = storedCount;
        }
        // Only this account's share comes from count; the loop skips accountId so it is not added
        // twice.
        int all = (count > -1 ? count : 0);
        for (Map.Entry<String, Integer> entry : accountBadgeCount.entrySet()) {
            String key = entry.getKey();
            int val = entry.getValue();

            if (!Objects.equals(key, accountId) && val > 0) {
                all += val;
            }
        }
        setBadgeCount(all);
    }

}
