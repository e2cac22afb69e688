/*
 * Turns push payloads (string maps) into Android system notifications for an email app, and
 * removes them again. notify checks the payload and picks a sound or silent channel from a
 * per-account preference. It derives a stable notification id from the hash of the message,
 * contact or event id, then posts a per-item notification with a letter avatar, expanded text and
 * optional action buttons. When the account has two or more stored items, it also posts an
 * inbox-style group summary under the account id's hash. The cancel methods reuse those same
 * hashed ids, so ids must be derived the same way on both sides.
 */
package com.sytevia.onmail.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.sytevia.onmail.MainActivity;
import com.sytevia.onmail.MainApplication;
import com.sytevia.onmail.R;
import com.sytevia.onmail.helper.EdoLog;
import com.sytevia.onmail.helper.EdoPreference;
import com.sytevia.onmail.helper.ImageUtils;
import com.sytevia.onmail.helper.UiUtils;
import com.sytevia.onmail.helper.Utilities;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("SpellCheckingInspection")
public class EmailNotificationManager {

    /**
     * Preference keys for optional action buttons, also used as the action type; enabled buttons
     * are added in this order. The first five apply only to new-message notifications and the last
     * two only to pending-contact notifications, because each builder switch returns null for keys
     * it does not handle.
     */
    public static String actionKeys[] = {"MarkDone",
            "MarkAsRead",
            "BlockSender",
            "MarkAsSpam",
            "MoveToTrash",
            "AcceptContact",
            "BlockContact"};



    /**
     * Keys read from the incoming payload map. The whole map is also copied into the Bundle
     * carried by every PendingIntent, so action handlers see the same keys.
     */
    public static String DATA_KEY_TITLE = "title";

    public static String DATA_KEY_SUBTITLE = "subtitle";

    public static String DATA_KEY_ACCOUNT_ID = "accountId";

    public static String DATA_KEY_MESSAGE_ID = "messageId";

    public static String DATA_KEY_PENDINGCONTACT_EMAIL = "pcEmail";

    public static String DATA_KEY_EVENT_ID = "eventId";

    public static String DATA_KEY_BODY = "body";

    /**
     * EmailNotificationService fills this with the message id before the map reaches notify.
     */
    public static String DATA_KEY_HANDLE_ID = "handlerId";


    /**
     * On API 26 and later these names also serve as the channel ids.
     */
    public static String NORMAL_CHANNEL_NAME = "OnMail Notifications Normal";
    public static String MUTE_CHANNEL_NAME = "OnMail Notifications Mute";

    public static String NO_SUBJECT = "No subject";

    /**
     * Payload key holding the unread count as a decimal string.
     */
    public static String BADGE = "badge";


    /**
     * Private "defaultConfig" store; sound flags are kept here under the bare account id as key.
     */
    public static SharedPreferences getSharedPreferences() {
        return MainApplication.getContext().getSharedPreferences("defaultConfig", Context.MODE_PRIVATE);
    }

    /**
     * notify reads this flag with a default of true, so an account never set here plays sound.
     * apply() writes asynchronously.
     */
    public static void enableNotificationSound(String accountId, boolean enabled) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(accountId, enabled);
        editor.apply();
    }

    /**
     * Posts one notification for messageData and, when messages holds two or more entries, a group
     * summary for the account. It returns without posting when title or accountId is empty, when
     * the type is not one of the three known types, or when that type's id field is empty.
     * messages should be the account's stored list including this item, since its size drives the
     * summary count.
     */
    public static void notify(Context applicationContext, Map<String, String> messageData, List<Map<String, String>> messages) {

        String title = messageData.get(DATA_KEY_TITLE);
        if (TextUtils.isEmpty(title)) {
            return;
        }


        boolean hasNotificationSound = getSharedPreferences().getBoolean(messageData.get(DATA_KEY_ACCOUNT_ID), true);

        String channelName = hasNotificationSound ? NORMAL_CHANNEL_NAME : MUTE_CHANNEL_NAME;


        String accountId = messageData.get(DATA_KEY_ACCOUNT_ID);


        if (accountId == null || TextUtils.isEmpty(accountId)) {
            return;
        }

        String subTitle = messageData.get(DATA_KEY_SUBTITLE);
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = NO_SUBJECT;
        }

        String body = messageData.get(DATA_KEY_BODY);
        if (TextUtils.isEmpty(body)) {
            body = "";
        }

        String type = messageData.get("type");

        String targetId = "";
        int notificationId;
        // Each type hashes its own id into the notification id; for example, messageId "abc" gives
        // "abc".hashCode(), and cancelMessage must hash the same string to remove it. Contacts and
        // messages use the title as the avatar seed, while calendar events keep an empty targetId.
        if (Objects.equals(type, "NotificationTypePendingContact")) {
            String pendingContactEmail = messageData.get(DATA_KEY_PENDINGCONTACT_EMAIL);
            if (pendingContactEmail == null || TextUtils.isEmpty(pendingContactEmail)) {
                return;
            }
            targetId = title;
            notificationId = pendingContactEmail.hashCode();
        } else if (Objects.equals(type, "NotificationTypeNewMessage")) {
            String messageId = messageData.get(DATA_KEY_MESSAGE_ID);
            if (messageId == null || TextUtils.isEmpty(messageId)) {
                return;
            }
            targetId = title;
            notificationId = messageId.hashCode();
        } else if (Objects.equals(type, "NotificationTypeCalendarEvent")) {
            String eventId = messageData.get(DATA_KEY_EVENT_ID);
            if (eventId == null || TextUtils.isEmpty(eventId)) {
                return;
            }
            notificationId = eventId.hashCode();
        } else {
            return;
        }


        Bitmap largeIconBitmap = getLargeIconBitmap(applicationContext,
                targetId);

        String channelId = null;
        // Channels exist only on API 26+; below that, channelId stays null. Each channel is
        // created the first time it is needed.
        if (Utilities.isMoreSDK26()) {
            if (Objects.equals(channelName, NORMAL_CHANNEL_NAME) && !ChannelManager.isChannelCreated(applicationContext, channelName)) {
                ChannelManager.createNormalChannel(applicationContext, channelName);
            } else if (Objects.equals(channelName, MUTE_CHANNEL_NAME) && !ChannelManager.isChannelCreated(applicationContext, channelName)) {
                ChannelManager.createMuteChannel(applicationContext, channelName);
            }
            channelId = channelName;
        }

        Notification notification = buildMessageNotification(applicationContext,
                accountId,
                title,
                subTitle,
                body,
                largeIconBitmap,
                channelId,
                title,
                messageData);
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // If posting on the normal channel throws, the same content is rebuilt once on the
            // mute channel. A failure on the mute channel is rethrown to the caller.
            try {
                notificationManager.notify(notificationId, notification);
            } catch (Exception e) {
                if (Objects.equals(channelName, NORMAL_CHANNEL_NAME)) {
                    // The outer variable is reassigned so the group summary below is posted on the
                    // channel the item was finally posted on.
                    channelId = MUTE_CHANNEL_NAME;
                    notificationManager.notify(notificationId, buildMessageNotification(applicationContext,
                            accountId,
                            title,
                            subTitle,
                            body,
                            largeIconBitmap,
                            channelId,
                            title,
                            messageData));
                } else {
                    throw e;
                }
            }
        }

        // The summary shares the setGroup(accountId) key with each item and is posted under
        // accountId.hashCode(), the id that cancelMessage clears when the account's count reaches
        // zero.
        Notification groupNotification = buildGroupSummary(applicationContext, accountId, messages, channelId);
        if (groupNotification != null) {
            notificationManager.notify(accountId.hashCode(), groupNotification);
        }
    }

    /**
     * Tapping the notification fires the view PendingIntent and swiping it away fires the delete
     * PendingIntent; both carry the whole payload as a Bundle. setGroup(accountId) lets the system
     * bundle it under the account summary.
     */
    private static Notification buildMessageNotification(Context context,
                                                         String accountId,
                                                         String title,
                                                         String subTitle,
                                                         String body,
                                                         Bitmap largeIcon,
                                                         String channelId,
                                                         String conversationId,
                                                         Map<String, String> messageData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Bundle bundle = mapToBundle(messageData);
        PendingIntent viewPendingAction = EmailNotificationActionService.buildViewAction(context, bundle);
        PendingIntent swipeDeletePendingAction = EmailNotificationActionService.buildSwipeDeleteAction(context, bundle);

        builder
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(subTitle)
                .setColor(ContextCompat.getColor(context, R.color.color_blue_notification))
                .setStyle(getMessageStyle(subTitle, body, accountId))
                .setSubText(accountId)
                .setContentIntent(viewPendingAction)
                .setDeleteIntent(swipeDeletePendingAction)
                .setAutoCancel(true)
                .setGroup(accountId);




        String type = messageData.get("type");
        // Each key whose preference is enabled (default false, so no buttons appear until enabled)
        // is routed by payload type. Calendar events get no action buttons.
        for (String key : actionKeys) {
            if (EdoPreference.getBoolean(key, false)) {
                if (Objects.equals(type, "NotificationTypePendingContact")) {
                    NotificationCompat.Action action = buildPendingContactAction(context, key, bundle);
                    if (action != null) {
                        builder.addAction(action);
                    }
                } else if (Objects.equals(type, "NotificationTypeNewMessage")) {
                    NotificationCompat.Action action = buildAction(context, key, bundle);
                    if (action != null) {
                        builder.addAction(action);
                    }
                }
            }
        }


        // Lights and vibration use the system defaults; no default sound flag is set here.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        return builder.build();
    }


    /**
     * Cancels one posted notification by its numeric id through the application context.
     */
    public static void cancel(int notificationId) {
        NotificationManager manager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * Cancels the message's own notification, then calls
     * EdoPreference.clearNotificationByMessageId, whose result pairs an account id with a count.
     * The account's group summary is cancelled only when that count is exactly 0; for example, two
     * items dropping to one keeps the summary.
     */
    public static void cancelMessage(String messageId) {
        cancel(messageId.hashCode());
        Pair<String, Integer> accountIdAndCount = EdoPreference.clearNotificationByMessageId(messageId);
        if (accountIdAndCount != null && accountIdAndCount.first != null && accountIdAndCount.second != null && accountIdAndCount.second == 0) {
            cancel(accountIdAndCount.first.hashCode());
        }
    }

    /**
     * Same flow as cancelMessage, keyed by the pending contact email, which notify also hashes
     * into the id.
     */
    public static void cancelPendingContact(String pcEmail) {
        cancel(pcEmail.hashCode());
        Pair<String, Integer> accountIdAndCount = EdoPreference.clearNotificationByMessageId(pcEmail);
        if (accountIdAndCount != null && accountIdAndCount.first != null && accountIdAndCount.second != null && accountIdAndCount.second == 0) {
            cancel(accountIdAndCount.first.hashCode());
        }
    }

    /**
     * Cancels by the hash of each stored item's messageId, skipping items that have none, then
     * stores an empty list for the account.
     */
    public static void cancelAccountNotifications(String accountId) {
        List<Map<String, String>> messages = EdoPreference.getAccountNewNotifications(accountId);
        String messageId;
        for (Map<String, String> messageData : messages) {
            messageId = messageData.get(DATA_KEY_MESSAGE_ID);
            if (messageId != null) {
                cancel(messageId.hashCode());
            }

        }
        EdoPreference.saveAccountNotifications(accountId, Collections.emptyList());
    }

    /**
     * A failure to cancel is only logged, so the stored per-account lists are cleared either way.
     */
    public static void cancelAllNotifications() {
        try {
            NotificationManagerCompat.from(MainApplication.getContext()).cancelAll();
        } catch (Exception e) {
            EdoLog.e("EmailNotificationManager", "cancelAllNotifications error = %s", e.getMessage());
        }
        EdoPreference.clearAllAccountNotifications();
    }


    private static Notification buildGroupSummary(Context context,
                                                  String accountId,
                                                  List<Map<String, String>> messages,
                                                  String channelId) {
        // A single notification gets no summary; returning null tells notify to skip posting one.
        if (messages.size() < 2) {
            return null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // On API 31+, FLAG_IMMUTABLE replaces FLAG_ONE_SHOT, and either one is combined with
        // FLAG_UPDATE_CURRENT. The request code accountId.hashCode() keeps one PendingIntent per
        // account, so a newer summary updates it instead of adding another.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, accountId.hashCode(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | flags);

        PendingIntent deletePendingAction = EmailNotificationActionService.buildGroupSwipeDeleteAction(context, accountId, null, flags);

        String groupTitle = getGroupTitle(context, messages.size());

        builder.setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(groupTitle)
                .setContentText(accountId)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deletePendingAction)
                .setColor(ContextCompat.getColor(context, R.color.color_blue_notification))
                .setGroup(accountId)
                .setStyle(getGroupStyle(context, accountId, messages, groupTitle))
                .setGroupSummary(true)
                .setAutoCancel(true);

        // With GROUP_ALERT_CHILDREN the summary itself stays silent and only the individual items
        // alert.
        if (Utilities.isMoreSDK26()) {
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
        }

        return builder.build();

    }

    /**
     * Maps a new-message action key to its button; any other key, including the contact keys,
     * yields null.
     */
    @SuppressWarnings("deprecation")
    private static NotificationCompat.Action buildAction(Context context, String type, Bundle data) {
        switch (type) {
            case "MarkDone":
                return buildMarkDoneAction(context, data);
            case "MarkAsRead":
                return buildMarkAsReadAction(context, data);
            case "BlockSender":
                return buildBlockSenderAction(context, data);
            case "MarkAsSpam":
                return buildMarkAsSpamAction(context, data);
            case "MoveToTrash":
                return buildMoveToTrashAction(context, data);
        }
        return null;
    }

    /**
     * Maps a pending-contact action key to its button; the message keys yield null.
     */
    @SuppressWarnings("deprecation")
    private static NotificationCompat.Action buildPendingContactAction(Context context, String type, Bundle data) {
        switch (type) {
            case "AcceptContact":
                return buildAcceptContactAction(context, data);
            case "BlockContact":
                return buildBlockContactAction(context, data);
        }
        return null;
    }


    /**
     * Each action has no icon, a localized label and a PendingIntent from
     * EmailNotificationActionService carrying the payload Bundle.
     */
    private static NotificationCompat.Action buildMarkDoneAction(Context context, Bundle data) {
        String title = context.getString(R.string.notification_mark_done);
        PendingIntent pendingIntent = EmailNotificationActionService.buildMarkDoneAction(context, data);

        return new NotificationCompat.Action(null, title, pendingIntent);
    }

    private static NotificationCompat.Action buildMarkAsSpamAction(Context context, Bundle data) {
        String title = context.getString(R.string.notification_mark_as_sapm);
        PendingIntent pendingIntent = EmailNotificationActionService.buildMarkAsSpamAction(context, data);

        return new NotificationCompat.Action(null, title, pendingIntent);
    }

    private static NotificationCompat.Action buildMoveToTrashAction(Context context, Bundle data) {
        String title = context.getString(R.string.notification_move_to_trash);
        PendingIntent pendingIntent = EmailNotificationActionService.buildMoveToTrashAction(context, data);

        return new NotificationCompat.Action(null, title, pendingIntent);
    }

    private static NotificationCompat.Action buildAcceptContactAction(Context context, Bundle data) {
        String title = context.getString(R.string.notification_accept_contact);
        PendingIntent pendingIntent = EmailNotificationActionService.buildAcceptContactAction(context, data);

        return new NotificationCompat.Action(null, title, pendingIntent);
    }

    private static NotificationCompat.Action buildBlockContactAction(Context context, Bundle data) {
        String title = context.getString(R.string.notification_block_contact);
        PendingIntent pendingIntent = EmailNotificationActionService.buildBlockContactAction(context, data);

        return new NotificationCompat.Action(null, title, pendingIntent);
    }

    private static NotificationCompat.Action buildMarkAsReadAction(Context context, Bundle data) {
        String title = context.getString(R.string.notification_mark_as_read);
        PendingIntent pendingIntent = EmailNotificationActionService.buildMarkAsReadAction(context, data);

        return new NotificationCompat.Action(null, title, pendingIntent);
    }

    private static NotificationCompat.Action buildBlockSenderAction(Context context, Bundle data) {
        String title = context.getString(R.string.notification_block_sender);
        PendingIntent pendingIntent = EmailNotificationActionService.buildBlockSenderAction(context, data);

        return new NotificationCompat.Action(null, title, pendingIntent);
    }

    /**
     * Draws a 40dp square avatar showing the first letter of title on a colour generated from the
     * title, or on white when title is empty. At a display density of 3.0 the bitmap is 120 x 120
     * px.
     */
    private static Bitmap getLargeIconBitmap(Context context, String title) {
        String firstLetter = UiUtils.getFirstLetter(title);
        Resources resources = context.getResources();
        Bitmap bitmap = null;


        if (!TextUtils.isEmpty(firstLetter)) {
            int colorBg = !TextUtils.isEmpty(title) ? UiUtils.generateColor(title) : Color.WHITE;
            Drawable drawable = ImageUtils.buildProfileIcon(context, firstLetter, colorBg);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, resources.getDisplayMetrics());
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // Reached when firstLetter is empty; the launcher icon is drawn at the same size instead.
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, resources.getDisplayMetrics());
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * The expanded view shows the subject, then the body on the next line; for example, subject
     * "Invoice" with an empty body gives "Invoice" followed by a line separator. The account id
     * becomes the summary line.
     */
    private static NotificationCompat.Style getMessageStyle(String subTitle, String text, String account) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(subTitle + System.lineSeparator() + text);
        bigTextStyle.setSummaryText(account);
        return bigTextStyle;
    }


    /**
     * The format string receives the item count, e.g. 3 for three stored items.
     */
    private static String getGroupTitle(Context context, int count) {
        return String.format(context.getString(R.string.notification_group_title), count);
    }

    /**
     * Lists at most five entries in list order. For 7 messages, entries 0 to 4 are shown and a
     * sixth line summarizes the remaining 2.
     */
    private static NotificationCompat.Style getGroupStyle(Context context,
                                                          String accountId,
                                                          List<Map<String, String>> messages,
                                                          String title) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        for (int i = 0; i < messages.size() && i < 5; i++) {
            inboxStyle.addLine(getGroupedMessageTitle(context,
                    messages.get(i).get(DATA_KEY_TITLE),
                    messages.get(i).get(DATA_KEY_SUBTITLE)));
        }

        if (messages.size() > 5) {
            inboxStyle.addLine(getGroupSummaryText(context, messages.size() - 5));
        }

        inboxStyle.setSummaryText(accountId);
        return inboxStyle;
    }

    /**
     * Only the sender part is bold. A name of " Sender " with an empty subject gives "Sender "
     * plus the localized no-subject word, with bold over the first 6 characters. A missing name
     * becomes "Email".
     */
    private static Spannable getGroupedMessageTitle(Context context, String name, String subject) {
        String boldName;
        if (TextUtils.isEmpty(name)) {
            boldName = "Email";
        } else {
            boldName = name.trim();
        }

        String regularSubject;
        if (TextUtils.isEmpty(subject)) {
            regularSubject = context.getString(R.string.word_no_subject);
        } else {
            regularSubject = subject.trim();
        }

        Spannable sb = new SpannableString(boldName + " " + regularSubject);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, boldName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private static String getGroupSummaryText(Context context, int count) {
        return String.format(context.getString(R.string.notification_group_summary_text), count);
    }


    /**
     * Copies every entry as a string extra, including entries whose value is null.
     */
    private static Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (String k : map.keySet()) {
            bundle.putString(k, map.get(k));
        }

        return bundle;
    }

}
