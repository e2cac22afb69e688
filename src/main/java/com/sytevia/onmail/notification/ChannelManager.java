/*
 * Creates Android notification channels whose id and visible name are the same string. init
 * creates the normal channel only when the API check passes and the system has no channel with
 * that id yet. createNormalChannel gives its channel the default notification sound, while
 * createMuteChannel builds a silent channel with the same light and badge settings.
 */
package com.sytevia.onmail.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.provider.Settings;

import com.sytevia.onmail.helper.EdoPreference;
import com.sytevia.onmail.helper.Utilities;

public class ChannelManager {

    /**
     * Each string is both the channel id and its displayed name, so changing one makes the system
     * treat it as a new channel and leaves the old one in place.
     */
    public static String NORMAL_CHANNEL_NAME = "OnMail Notifications Normal";
    public static String MUTE_CHANNEL_NAME = "OnMail Notifications Mute";

    public static void init(Context context) {
        // NotificationChannel exists only from API 26, which this check guards.
        if (Utilities.isMoreSDK26()) {
            if (!isChannelCreated(context, NORMAL_CHANNEL_NAME)) {
                createNormalChannel(context, NORMAL_CHANNEL_NAME);
            }
        }
    }

    public static void createNormalChannel(Context context, String channelName) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        // ShowBadge, true when unset, is read only when the channel is created. Once a channel
        // exists, the system keeps its badge, sound and light settings, so later preference
        // changes don't reach it through this method.
        boolean showBadge = EdoPreference.getBoolean("ShowBadge", true);
        AudioAttributes.Builder att = new AudioAttributes.Builder();
        att.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);

        mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, att.build());
        mChannel.setLightColor(Color.GREEN);
        mChannel.enableLights(true);
        mChannel.setShowBadge(showBadge);

        mNotificationManager.createNotificationChannel(mChannel);
    }

    public static void createMuteChannel(Context context, String channelName) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        boolean showBadge = EdoPreference.getBoolean("ShowBadge", true);

        // A null sound and null attributes make the channel silent.
        mChannel.setSound(null, null);
        mChannel.setLightColor(Color.GREEN);
        mChannel.enableLights(true);
        mChannel.setShowBadge(showBadge);

        mNotificationManager.createNotificationChannel(mChannel);
    }

    public static boolean isChannelCreated(Context context, String channelName) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as no channel.
        return mNotificationManager != null && mNotificationManager.getNotificationChannel(channelName) != null;
    }
}
