package com.sytevia.onmail.notification;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.google.firebase.messaging.RemoteMessage;
import com.sytevia.onmail.MainActivity;
import com.sytevia.onmail.helper.EdoPreference;
import com.sytevia.onmail.rctpackage.RCTModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.sytevia.onmail.MainActivityTest.idleBackground;
import static com.sytevia.onmail.MainActivityTest.jsLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final String ACCOUNT = "team/ops~1@b.c";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private EmailNotificationService service;
    private RCTModule module;
    private ShadowNotificationManager shown;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleBackground();
        service = Robolectric.buildService(EmailNotificationService.class).create().get();
        module = RCTModule.getReactContext().getNativeModule(RCTModule.class);
        shown = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private void push(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@fcm");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(builder.build());
    }

    private void pushMessage(String messageId) {
        push("accountId", ACCOUNT, "title", "Ann Lee", "subtitle", "Hi", "messageId", messageId,
                "type", "NotificationTypeNewMessage");
    }

    private List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                titles.add(action.title.toString());
            }
        }
        return titles;
    }

    private void runAction(PendingIntent pendingIntent) {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        Robolectric.buildIntentService(EmailNotificationActionService.class, intent).create().handleIntent();
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void newTokenIsSavedSentToJsAndAnswered() {
        service.onNewToken("tok1");
        assertEquals("tok1", EdoPreference.getPushToken());
        assertTrue(jsLog().stream().anyMatch(m -> m.startsWith("PushToken {PushTokenInfo={push_token=tok1, os_type=Android")));
        Object[] answer = new Object[1];
        module.getPushToken(args -> answer[0] = args[0]);
        assertTrue(answer[0].toString().startsWith("{push_token=tok1, os_type=Android, os_version="));
    }

    @Test
    public void incompletePushesAreDroppedAndForegroundOnesOnlyTellJs() {
        push("title", "No account");
        push("accountId", ACCOUNT);
        assertFalse(jsLog().stream().anyMatch(m -> m.startsWith("NewMessageNotification")));

        pushMessage("m1");
        assertTrue(jsLog().stream().anyMatch(m -> m.startsWith("NewMessageNotification {NotificationUserInfo={")
                && m.contains("accountId=" + ACCOUNT) && m.contains("handlerId=m1")));
        assertEquals(0, shown.size());
        assertTrue(EdoPreference.getAccountNewNotifications(ACCOUNT).isEmpty());
    }

    @Test
    public void backgroundPushesPostEachTypeWithActionsChannelAndSummary() {
        WritableArray identifiers = Arguments.createArray();
        identifiers.pushString("IDENTIFIER_MARK_DONE");
        identifiers.pushString("IDENTIFIER_MARK_AS_READ");
        identifiers.pushString("IDENTIFIER_BLOCK_CONTACT");
        module.registerNotificationCenter(true, identifiers);
        controller.pause().stop();

        pushMessage("m1");
        Notification message = shown.getNotification("m1".hashCode());
        assertEquals(ChannelManager.NORMAL_CHANNEL_NAME, message.getChannelId());
        assertEquals(Arrays.asList("Done", "Mark as read"), actionTitles(message));
        assertNull(shown.getNotification(ACCOUNT.hashCode()));

        push("accountId", ACCOUNT, "title", "Bo", "pcEmail", "bo@x.y", "type", "NotificationTypePendingContact");
        assertEquals(Collections.singletonList("Block"), actionTitles(shown.getNotification("bo@x.y".hashCode())));
        Notification summary = shown.getNotification(ACCOUNT.hashCode());
        assertEquals("2 new emails", summary.extras.getString(Notification.EXTRA_TITLE));

        module.enableNotificationSound(ACCOUNT, false);
        push("accountId", ACCOUNT, "title", "Meeting", "eventId", "e1", "type", "NotificationTypeCalendarEvent");
        Notification event = shown.getNotification("e1".hashCode());
        assertEquals(ChannelManager.MUTE_CHANNEL_NAME, event.getChannelId());
        assertTrue(actionTitles(event).isEmpty());

        push("accountId", ACCOUNT, "title", "Other", "messageId", "x1", "type", "Unknown");
        assertEquals(4, shown.size());
        List<Map<String, String>> stored = EdoPreference.getAccountNewNotifications(ACCOUNT);
        assertEquals(4, stored.size());
        assertEquals("x1", stored.get(0).get("messageId"));
    }
}
