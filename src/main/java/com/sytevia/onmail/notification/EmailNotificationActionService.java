/*
 * Runs notification actions on a background worker and builds the PendingIntents that trigger
 * them. Each builder attaches the notification's extras Bundle under EXTRA_NOTIFICATION_INFO,
 * along with an action string and a fresh request code. When the intent arrives, onHandleIntent
 * reads that Bundle and either opens the message through a deep link, clears stored data after a
 * swipe, or hands the action to RCTManager and cancels the matching notification.
 */
package com.sytevia.onmail.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sytevia.onmail.MainActivity;
import com.sytevia.onmail.deeplink.DeepLinkManager;
import com.sytevia.onmail.helper.EdoPreference;
import com.sytevia.onmail.rctpackage.RCTManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class EmailNotificationActionService extends IntentService {
    public static final String ACTION_SWIPE_DELETE = "com.sytevia.onmail.action.SWIPE_DELETE";
    public static final String ACTION_SWIPE_DELETE_GROUP = "com.sytevia.onmail.action.SWIPE_DELETE_GROUP";
    public static final String ACTION_VIEW_MESSAGE = "com.sytevia.onmail.action.VIEW_MESSAGE";
    public static final String ACTION_BLOCK_SENDER = "com.sytevia.onmail.action.BLOCK";
    public static final String ACTION_MOVE_TO_TRASH = "com.sytevia.onmail.action.MOVE_TRASH";
    public static final String ACTION_MARK_AS_READ = "com.sytevia.onmail.action.MARK_READ";
    public static final String ACTION_MARK_AS_SPAM = "com.sytevia.onmail.action.MARK_SPAM";
    public static final String ACTION_MARK_DONE = "com.sytevia.onmail.action.MARK_DONE";
    public static final String ACTION_ACCEPT_CONTACT = "com.sytevia.onmail.action.ACCEPT_CONTACT";
    public static final String ACTION_BLOCK_CONTACT = "com.sytevia.onmail.action.BLOCK_CONTACT";

    public final static String TAG = "EmailNotificationActionService";

    /**
     * Source-only marker on action-string parameters; it declares no values and has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Action {
    }

    /**
     * onHandleIntent drops any intent whose Bundle is missing under this key, so the builders and
     * the handler must use the same key.
     */
    private static final String EXTRA_NOTIFICATION_INFO = "com.sytevia.onmail.extra.notification";
    private static final String EXTRA_STRING = "com.sytevia.onmail.extra.string";

    public EmailNotificationActionService() {
        super("EmailNotificationActionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, an empty action or a missing extras Bundle ends handling with no effect.
        if (intent != null) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;
            Bundle notificationExtras = intent.getBundleExtra(EXTRA_NOTIFICATION_INFO);
            if (notificationExtras == null)
                return;
            switch (action) {
                case ACTION_VIEW_MESSAGE:
                    // The notification is cancelled before the message opens; an empty id skips
                    // the cancel but still goes on to handleViewMessage.
                    String msgId = notificationExtras.getString(EmailNotificationManager.DATA_KEY_MESSAGE_ID);
                    if (!TextUtils.isEmpty(msgId)) {
                        EmailNotificationManager.cancelMessage(msgId);
                    }
                    handleViewMessage(msgId, notificationExtras);
                    break;
                case ACTION_SWIPE_DELETE:
                    String messageId = notificationExtras.getString(EmailNotificationManager.DATA_KEY_MESSAGE_ID);
                    // This branch cancels no notification; it only clears EdoPreference data keyed
                    // by the message id, and does nothing for an empty id.
                    if (!TextUtils.isEmpty(messageId)) {
                        EdoPreference.clearNotificationByMessageId(messageId);
                    }
                    break;
                case ACTION_SWIPE_DELETE_GROUP:
                    String groupId = notificationExtras.getString(EXTRA_STRING);
                    if (!TextUtils.isEmpty(groupId)) {
                        EdoPreference.clearNotificationByGroupId(groupId);
                    }
                    break;
                case ACTION_MARK_AS_READ:
                case ACTION_MARK_AS_SPAM:
                case ACTION_BLOCK_SENDER:
                case ACTION_MOVE_TO_TRASH:
                case ACTION_MARK_DONE:
                    // RCTManager handles the action first; the message's notification is cancelled
                    // afterwards, and only when the Bundle has a non-empty message id.
                    RCTManager.handleNotificationAction(notificationExtras, action);
                    String msgToCancel = notificationExtras.getString(EmailNotificationManager.DATA_KEY_MESSAGE_ID);
                    if (!TextUtils.isEmpty(msgToCancel)) {
                        EmailNotificationManager.cancelMessage(msgToCancel);
                    }
                    break;
                case ACTION_ACCEPT_CONTACT:
                case ACTION_BLOCK_CONTACT:
                    RCTManager.handleNotificationAction(notificationExtras, action);
                    // Contact actions cancel by the pending contact's email, not by a message id.
                    String email = notificationExtras.getString(EmailNotificationManager.DATA_KEY_PENDINGCONTACT_EMAIL);
                    if (!TextUtils.isEmpty(email)) {
                        EmailNotificationManager.cancelPendingContact(email);
                    }
                    break;
                default:
                    // other action
                    break;
            }

        }
    }

    /**
     * Builds an activity PendingIntent that opens MainActivity with a view deep link for the
     * message and carries the notification extras. It is reached only from buildViewAction on
     * Android 12 and later, where a mutability flag is required.
     */
    private static PendingIntent buildViewPendingIntent(Context context, Bundle extras, @Action String action) {
        String uri = DeepLinkManager.createDeepLinkForEmail(extras.getString(EmailNotificationManager.DATA_KEY_MESSAGE_ID), ACTION_VIEW_MESSAGE);
        Uri deepLink = Uri.parse(uri);
        Intent clickIntent = new Intent(context, MainActivity.class);
        if (deepLink != null) {
            clickIntent.setAction(Intent.ACTION_VIEW);
            clickIntent.setData(deepLink);
            clickIntent.putExtras(extras);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        int flags = PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, generateRequestCode(), clickIntent, flags);
    }

    private static PendingIntent buildPendingIntent(Context context, Bundle extras, @Action String action) {
        Intent actionIntent = new Intent(context, EmailNotificationActionService.class);
        actionIntent.setAction(action);
        actionIntent.putExtra(EXTRA_NOTIFICATION_INFO, extras);
        int flags;

        // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
        // there; earlier versions use FLAG_ONE_SHOT, which lets the intent be sent only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT;
        }
        return PendingIntent.getService(context, generateRequestCode(),
                actionIntent, flags);
    }

    public static PendingIntent buildViewAction(Context context, Bundle extras) {
        // Android 12 and later block starting an activity from a service that a notification tap
        // launched, so there the tap opens MainActivity itself; earlier versions go through
        // onHandleIntent, which cancels the notification first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return buildViewPendingIntent(context, extras, ACTION_VIEW_MESSAGE);
        } else {
            return buildPendingIntent(context, extras, ACTION_VIEW_MESSAGE);
        }
    }

    public static PendingIntent buildSwipeDeleteAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_SWIPE_DELETE);
    }

    public static PendingIntent buildGroupSwipeDeleteAction(Context context, String groupId,
                                                            ArrayList<String> impMsgId,
                                                            int flags) {
        // Unlike buildPendingIntent, this method takes its flags from the caller instead of
        // choosing them by Android version.
        Intent swipeDeleteIntent = new Intent(context, EmailNotificationActionService.class);
        swipeDeleteIntent.setAction(ACTION_SWIPE_DELETE_GROUP);
        swipeDeleteIntent.putExtra(EXTRA_STRING, groupId);
        // onHandleIntent reads the group id from the notification bundle
        Bundle groupExtras = new Bundle();
        groupExtras.putString(EXTRA_STRING, groupId);
        swipeDeleteIntent.putExtra(EXTRA_NOTIFICATION_INFO, groupExtras);
        return PendingIntent.getService(context, generateRequestCode(),
                swipeDeleteIntent, flags);
    }


    public static PendingIntent buildMarkDoneAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_MARK_DONE);
    }

    public static PendingIntent buildMarkAsSpamAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_MARK_AS_SPAM);
    }

    public static PendingIntent buildBlockSenderAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_BLOCK_SENDER);
    }

    public static PendingIntent buildMarkAsReadAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_MARK_AS_READ);
    }

    public static PendingIntent buildMoveToTrashAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_MOVE_TO_TRASH);
    }

    public static PendingIntent buildAcceptContactAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_ACCEPT_CONTACT);
    }

    public static PendingIntent buildBlockContactAction(Context context, Bundle extras) {
        return buildPendingIntent(context, extras, ACTION_BLOCK_CONTACT);
    }

    private static int requestCount = 0;
    /**
     * A distinct request code keeps the system from matching this PendingIntent to an earlier one
     * with an equal intent and reusing that one's extras. The counter separates calls in the same
     * millisecond: at time 1000 with requestCount 0 and then 1, the inputs are 1000 and 1001.
     * Long.hashCode XORs the high and low 32 bits, so these give 1000 and 1001.
     */
    private static int generateRequestCode() {
        return Long.hashCode(System.currentTimeMillis() + requestCount++);
    }

    /**
     * The system creates services through the no-argument constructor; this one only sets a
     * different worker thread name.
     */
    public EmailNotificationActionService(String name) {
        super(name);
    }

    /**
     * Opens the message with an implicit ACTION_VIEW intent built from the deep link, so whichever
     * activity claims that link handles it. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
     * from a service, and any failure to start, such as no matching activity, is ignored.
     */
    private void handleViewMessage(String messageId, Bundle data) {
        Uri deepLink = Uri.parse(DeepLinkManager.createDeepLinkForEmail(messageId, ACTION_VIEW_MESSAGE));
        Intent clickIntent = new Intent(Intent.ACTION_VIEW);
        if (deepLink != null) {
            clickIntent.setData(deepLink);
            clickIntent.putExtras(data);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(clickIntent);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
