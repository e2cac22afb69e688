/*
 * Receives Firebase data messages and new push tokens. Each payload that has an account id and a
 * title is tagged with its message id, used to refresh the account's badge count and forwarded to
 * RCTManager. Only while the app is in the background is it also prepended to the account's stored
 * list and posted through EmailNotificationManager.notify.
 */
package com.sytevia.onmail.notification;

import android.text.TextUtils;
import android.util.Log;

import com.sytevia.onmail.MainApplication;
import com.sytevia.onmail.helper.EdoPreference;
import com.sytevia.onmail.rctpackage.RCTManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class EmailNotificationService extends FirebaseMessagingService {

    private static final String TAG = EmailNotificationService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived");
        handleNotificationData( message.getData() );
    }

    public void handleNotificationData( Map<String, String> map){
        String accountId = map.get( EmailNotificationManager.DATA_KEY_ACCOUNT_ID );
        String messageId = map.get( EmailNotificationManager.DATA_KEY_MESSAGE_ID );
        String title = map.get( EmailNotificationManager.DATA_KEY_TITLE );

        if (TextUtils.isEmpty( accountId ) || TextUtils.isEmpty( title ))
            return;

        // handlerId repeats the message id and is null when the payload has none.
        map.put(EmailNotificationManager.DATA_KEY_HANDLE_ID, messageId);

        String badgeCountString = map.get( EmailNotificationManager.BADGE );
        // A missing badge means 0; any other value must be a decimal integer, because
        // Integer.parseInt throws otherwise.
        int badgeCount = TextUtils.isEmpty( badgeCountString ) ? 0 : (Integer.parseInt( badgeCountString ));
        RCTManager.refreshAccountBadgeCount( accountId, badgeCount );

        RCTManager.notifyNewNotification( map );

        if (!MainApplication.isBackground()){
            return;
        }

        // The newest item goes first, so the group summary lists the latest five.
        List<Map<String,String>> accountNotifications = EdoPreference.getAccountNewNotifications( accountId );
        accountNotifications.add( 0, map );
        EdoPreference.saveAccountNotifications( accountId, accountNotifications );

        EmailNotificationManager.notify( MainApplication.getContext(), map, accountNotifications );

    }


    /**
     * Saves the new token locally and sends it on through RCTManager.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken token = " + token);
        EdoPreference.savePushToken( token );
        RCTManager.sendPushToken( token);
    }
}
