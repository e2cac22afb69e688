/*
 * Robolectric tests that feed fake FCM messages to EmailNotificationService and replay the
 * PendingIntents of posted notifications through EmailNotificationActionService. They check shown
 * notifications, stored entries, the JS log, started services and launcher badge broadcasts. Each
 * test first launches MainActivity so the React context and RCTModule exist. Stopping the
 * controller takes the app to the background, where pushes are posted instead of only being sent
 * to JS. Notification ids are the hashCode of the message, event or contact id, and the
 * per-account summary uses the account's hashCode.
 */
package com.sytevia.onmail.notification;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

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

    /**
     * The account id holds '/' and '~'; its hashCode is where the tests look for the account's
     * summary notification.
     */
    private static final String ACCOUNT = "team/ops~1@b.c";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private EmailNotificationService service;
    private RCTModule module;
    private ShadowNotificationManager shown;

    @Before
    public void startApp() {
        // The background handler is idled after launch so start-up work is done before any push
        // arrives. The service is only created; its callbacks are then called directly.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleBackground();
        service = Robolectric.buildService(EmailNotificationService.class).create().get();
        module = RCTModule.getReactContext().getNativeModule(RCTModule.class);
        shown = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Arguments alternate key and value; an odd count throws when the missing value is read.
     */
    private void push(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@fcm");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(builder.build());
    }

    /**
     * A complete new-message push for ACCOUNT, the shape most tests rely on.
     */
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

    /**
     * Pulls the intent saved in the PendingIntent and runs it synchronously through the action
     * service's handleIntent, with no system dispatch.
     */
    private void runAction(PendingIntent pendingIntent) {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        Robolectric.buildIntentService(EmailNotificationActionService.class, intent).create().handleIntent();
    }

    private void setForeground(boolean foreground) {
        // Replaces the running process list so the app reads as foreground or cached. The action
        // test uses it to switch between telling JS directly and starting HeadlessTaskService.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void newTokenIsSavedSentToJsAndAnswered() {
        // A new token is saved and sent to JS as a PushToken event. getPushToken later answers
        // with a map holding push_token, os_type and os_version.
        service.onNewToken("tok1");
        assertEquals("tok1", EdoPreference.getPushToken());
        assertTrue(jsLog().stream().anyMatch(m -> m.startsWith("PushToken {PushTokenInfo={push_token=tok1, os_type=Android")));
        Object[] answer = new Object[1];
        module.getPushToken(args -> answer[0] = args[0]);
        assertTrue(answer[0].toString().startsWith("{push_token=tok1, os_type=Android, os_version="));
    }

    @Test
    public void incompletePushesAreDroppedAndForegroundOnesOnlyTellJs() {
        // One push lacks accountId and one carries nothing else; neither produces a JS event. With
        // MainActivity still resumed, the full push only reaches JS, with the message id as
        // handlerId, and nothing is shown or stored.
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
        // Of the three registered identifiers, message notifications get Done and Mark as read,
        // pending contacts get Block, and calendar events get none.
        WritableArray identifiers = Arguments.createArray();
        identifiers.pushString("IDENTIFIER_MARK_DONE");
        identifiers.pushString("IDENTIFIER_MARK_AS_READ");
        identifiers.pushString("IDENTIFIER_BLOCK_CONTACT");
        module.registerNotificationCenter(true, identifiers);
        // Pausing and stopping the activity puts the app in the background, so pushes from here on
        // are posted.
        controller.pause().stop();

        pushMessage("m1");
        Notification message = shown.getNotification("m1".hashCode());
        assertEquals(ChannelManager.NORMAL_CHANNEL_NAME, message.getChannelId());
        assertEquals(Arrays.asList("Done", "Mark as read"), actionTitles(message));
        // A single notification for the account is not grouped. The second one brings a summary
        // titled with the count, "2 new emails".
        assertNull(shown.getNotification(ACCOUNT.hashCode()));

        push("accountId", ACCOUNT, "title", "Bo", "pcEmail", "bo@x.y", "type", "NotificationTypePendingContact");
        assertEquals(Collections.singletonList("Block"), actionTitles(shown.getNotification("bo@x.y".hashCode())));
        Notification summary = shown.getNotification(ACCOUNT.hashCode());
        assertEquals("2 new emails", summary.extras.getString(Notification.EXTRA_TITLE));

        // Turning sound off for the account moves its next notification to the mute channel.
        module.enableNotificationSound(ACCOUNT, false);
        push("accountId", ACCOUNT, "title", "Meeting", "eventId", "e1", "type", "NotificationTypeCalendarEvent");
        Notification event = shown.getNotification("e1".hashCode());
        assertEquals(ChannelManager.MUTE_CHANNEL_NAME, event.getChannelId());
        assertTrue(actionTitles(event).isEmpty());

        // A push of an unknown type is still handled. Afterwards four notifications are shown and
        // four entries are stored, newest first, so x1 sits at index 0.
        push("accountId", ACCOUNT, "title", "Other", "messageId", "x1", "type", "Unknown");
        assertEquals(4, shown.size());
        List<Map<String, String>> stored = EdoPreference.getAccountNewNotifications(ACCOUNT);
        assertEquals(4, stored.size());
        assertEquals("x1", stored.get(0).get("messageId"));
    }

    @Test
    public void messageAndContactActionsTellJsCancelAndStartTheHeadlessTaskInBackground() {
        WritableArray identifiers = Arguments.createArray();
        identifiers.pushString("IDENTIFIER_MARK_DONE");
        identifiers.pushString("IDENTIFIER_ACCEPT_CONTACT");
        module.registerNotificationCenter(false, identifiers);
        controller.pause().stop();
        // Two messages for ACCOUNT keep its summary alive while either remains. The contact uses
        // another account, so it does not join that group.
        pushMessage("m1");
        pushMessage("m2");
        push("accountId", "c@d.e", "title", "Bo", "pcEmail", "bo@x.y", "type", "NotificationTypePendingContact");

        // In the foreground, Done sends MarkDone to JS and cancels only m1. The summary stays
        // because m2 is left, and no service starts.
        setForeground(true);
        runAction(shown.getNotification("m1".hashCode()).actions[0].actionIntent);
        assertTrue(jsLog().stream().anyMatch(m -> m.startsWith("MarkDone {NotificationUserInfo={") && m.contains("messageId=m1")));
        assertNull(shown.getNotification("m1".hashCode()));
        assertNotNull(shown.getNotification(ACCOUNT.hashCode()));
        assertNull(shadowOf(app).getNextStartedService());

        // In the background, Done on m2 cancels it and, with no message left, the summary too. It
        // then starts HeadlessTaskService with the event name and the notification data as JSON in
        // param.
        setForeground(false);
        runAction(shown.getNotification("m2".hashCode()).actions[0].actionIntent);
        assertNull(shown.getNotification("m2".hashCode()));
        assertNull(shown.getNotification(ACCOUNT.hashCode()));
        Intent headless = shadowOf(app).getNextStartedService();
        assertEquals(HeadlessTaskService.class.getName(), headless.getComponent().getClassName());
        assertEquals("MarkDone", headless.getStringExtra("event"));
        assertTrue(headless.getStringExtra("param").contains("\"messageId\":\"m2\""));
        // Running the started service hands its event and param extras to the headless JS task, as
        // its log line shows.
        Robolectric.buildService(HeadlessTaskService.class, headless).create().startCommand(0, 1);
        assertTrue(jsLog().stream().anyMatch(m -> m.startsWith("Running headless task HeadlessTask {event=MarkDone, param=")));

        // The contact notification's first action sends AcceptContact with the contact's email to
        // JS and cancels that notification.
        runAction(shown.getNotification("bo@x.y".hashCode()).actions[0].actionIntent);
        assertTrue(jsLog().stream().anyMatch(m -> m.startsWith("AcceptContact {NotificationUserInfo={") && m.contains("pcEmail=bo@x.y")));
        assertNull(shown.getNotification("bo@x.y".hashCode()));
    }

    @Test
    public void swipesClearStoredEntriesAndViewOpensTheDeepLink() {
        controller.pause().stop();
        // Swiping m1 through its deleteIntent removes its stored entry and leaves m3 and m2,
        // newest first.
        pushMessage("m1");
        pushMessage("m2");
        pushMessage("m3");
        Notification m1 = shown.getNotification("m1".hashCode());
        runAction(m1.deleteIntent);
        List<Map<String, String>> stored = EdoPreference.getAccountNewNotifications(ACCOUNT);
        assertEquals(Arrays.asList("m3", "m2"), Arrays.asList(stored.get(0).get("messageId"), stored.get(1).get("messageId")));
        assertEquals(2, stored.size());

        // Tapping a notification opens MainActivity with the email deep link built from the
        // message id and the VIEW_MESSAGE action.
        Intent view = shadowOf(shown.getNotification("m2".hashCode()).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("onmail://email/m2/com.sytevia.onmail.action.VIEW_MESSAGE", view.getDataString());
        // The action service also handles ACTION_VIEW_MESSAGE. Reusing m1's delete intent with its
        // action switched and messageId set to m2 cancels m2 and starts an activity with that deep
        // link.
        Intent viewThroughService = new Intent(shadowOf(m1.deleteIntent).getSavedIntent())
                .setAction(EmailNotificationActionService.ACTION_VIEW_MESSAGE);
        viewThroughService.getBundleExtra("com.sytevia.onmail.extra.notification").putString("messageId", "m2");
        Robolectric.buildIntentService(EmailNotificationActionService.class, viewThroughService).create().handleIntent();
        assertNull(shown.getNotification("m2".hashCode()));
        assertEquals(view.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());

        // Swiping the summary clears every stored entry for the account.
        runAction(shown.getNotification(ACCOUNT.hashCode()).deleteIntent);
        assertTrue(EdoPreference.getAccountNewNotifications(ACCOUNT).isEmpty());
    }

    /**
     * Reads badge_count from the latest broadcast, or -1 if that broadcast has none.
     */
    private int lastBadge() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void badgeCountsReachTheLauncher() {
        // A home activity and a BADGE_COUNT_UPDATE receiver in the same launcher package give the
        // badge code somewhere to send its broadcast.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                resolveInfo("fr.neamar.kiss.MainActivity"));
        packageManager.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"),
                resolveInfo("fr.neamar.kiss.BadgeReceiver"));

        module.setApplicationIconBadgeNumber(5);
        assertEquals(5, lastBadge());
        module.setAccountBadge("other@d.e", 4);
        // After a badge of 4 for another account, a push with badge 3 for ACCOUNT leads to 7, the
        // sum of both; the earlier app-wide 5 is not added.
        push("accountId", ACCOUNT, "title", "Ann", "badge", "3");
        assertEquals(7, lastBadge());
        // A push with badge 0 leaves the latest broadcast at 7.
        push("accountId", ACCOUNT, "title", "Ann", "badge", "0");
        assertEquals(7, lastBadge());
        // A negative number is broadcast as 0. On a Xiaomi brand, a request for 5 leaves the
        // latest broadcast at 0.
        module.setApplicationIconBadgeNumber(-1);
        assertEquals(0, lastBadge());
        ShadowBuild.setBrand("Xiaomi");
        module.setApplicationIconBadgeNumber(5);
        assertEquals(0, lastBadge());
    }

    private static ResolveInfo resolveInfo(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "fr.neamar.kiss";
        info.activityInfo.name = name;
        return info;
    }
}
