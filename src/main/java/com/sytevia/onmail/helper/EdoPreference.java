/*
 * Reads and writes typed values in one private SharedPreferences file, obtained through the
 * application context, and keeps per-account notification records there as a single JSON string.
 * The typed getters catch ClassCastException and fall back to the default; getInt and getLong also
 * try parsing a stored string. The notification methods parse that JSON with Jackson as an object
 * keyed by account id, whose values are arrays of objects. They rewrite it through
 * saveAccountNotifications and setPref, so every change re-reads and re-saves the whole string.
 */
package com.sytevia.onmail.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.sytevia.onmail.MainApplication;
import com.sytevia.onmail.notification.EmailNotificationManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EdoPreference {
    public static final int PREFERENCE_VERSION_CURRENT = 1;

    /**
     * Key of a JSON string shaped like {"acc1":[{"k":"v"}]}, mapping each account id to an array
     * of notification objects.
     */
    public static final String KEY_ACCOUNT_NEW_NOTIFICATIONS = "account_new_notifs";


    /**
     * Not final, so assigning it switches every later read and write to a different file.
     */
    public static String PREFERENCE_FILENAME = "EmailPref";
    public static final String PREFERENCE_VERSION_KEY = "";
    public static final String PREFERENCE_PRE_VER_KEY = "preVersion";

    public final static String KEY_PUSH_TOKEN = "push_token";

    /**
     * Fetched on each call from MainApplication.getContext(), so the application context must be
     * available before any method here runs.
     */
    public static SharedPreferences getSharedPreferences() {
        Context context = MainApplication.getContext();
        return context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
    }

    public static boolean containsKey(String key) {
        SharedPreferences preferences = getSharedPreferences();
        try {
            return preferences.contains(key);
        } catch (ClassCastException classCastException) {
            return false;
        }
    }
    /**
     * A null key returns def without touching the file. A value stored under another type makes
     * getString throw ClassCastException, which is caught so def comes back.
     */
    public static String getString(String key, String def) {

        if(key == null) return def;
        SharedPreferences preferences = getSharedPreferences();
        try {
            return preferences.getString(key, def);
        } catch (ClassCastException classCastException) {
            //nothing to do,just return the default value
        }
        return def;
    }

    /**
     * Reads an int, or else parses a stored string: "42" gives 42, while "4x" or a stored long or
     * boolean ends in def. A missing key already returns def from the first read.
     */
    public static int getInt(String key, int def){

        if(key == null) return def;
        SharedPreferences preferences = getSharedPreferences();
        try {
            return preferences.getInt(key, def);
        } catch (ClassCastException classCastException) {
            //not stored as int, try a stored string value below
        }

        try{
            String strVal = preferences.getString(key, null);
            return Integer.parseInt(strVal);
        } catch (Exception e){
            //nothing to do,just return the default value
        }

        return def;
    }

    /**
     * Same two steps as getInt, using Long.parseLong. A value saved with setPref(key, int) is
     * stored as an Integer, so it fails the long cast and then the string read, and def is
     * returned.
     */
    public static long getLong(String key, long def){

        if(key == null) return def;
        SharedPreferences preferences = getSharedPreferences();
        try {
            return preferences.getLong(key, def);
        } catch (ClassCastException classCastException) {
            //not stored as long, try a stored string value below
        }

        try{
            String strVal = preferences.getString(key, null);
            return Long.parseLong(strVal);
        } catch (Exception e){
            //nothing to do,just return the default value
        }

        return def;

    }

    /**
     * No string fallback here: "true" saved as a string returns def.
     */
    public static boolean getBoolean(String key, boolean def){

        if(key == null) return def;
        SharedPreferences preferences = getSharedPreferences();
        try {
            return preferences.getBoolean(key, def);
        } catch (ClassCastException classCastException) {
            //nothing to do,just return def
        }

        return def;
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk asynchronously, so a following
     * get sees the new value before the write finishes.
     */
    public static void setPref(String key, String val) {
        if(key == null) return;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void setPref(String key, int val) {
        if(key == null) return;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void setPref(String key, long val) {
        if(key == null) return;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public static void setPref(String key, boolean val) {
        if(key == null) return;

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * All removals go into one editor and one apply, so they land together. Null keys are skipped,
     * and an empty call does nothing.
     */
    public static void removePrefs(String ... keys) {
        if(keys.length == 0) return;
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        for (String key:keys) {
            if(key == null) continue;
            editor.remove(key);
        }

        editor.apply();
    }

    /**
     * Returns an empty string when no token was saved.
     */
    public static String getPushToken() {
        return getString(KEY_PUSH_TOKEN, "");
    }

    public static void savePushToken(String token) {
        EdoPreference.setPref(KEY_PUSH_TOKEN, token);
    }


    public static final String NOTIFICATION_MARK_DONE = "MarkDone";
    public static final String NOTIFICATION_MARK_AS_SPAM = "MarkAsSpam";
    public static final String NOTIFICATION_MARK_AS_READ = "MarkAsRead";
    public static final String NOTIFICATION_MOVE_TO_TRASH = "MoveToTrash";
    public static final String NOTIFICATION_ACCEPT_CONTACT= "AcceptContact";
    public static final String NOTIFICATION_BLOCK_SENDER= "BlockSender";
    public static final String NOTIFICATION_BLOCK_CONTACT= "BlockContact";
    public static final String NOTIFICATION_SHOW_BADGE="ShowBadge";

    /**
     * Flattens every account's notifications into one list, losing which account each came from.
     * Only textual fields are kept: {"a":[{"id":"7","n":1}],"b":"x"} yields one map {id=7}, since
     * n is a number and b is not an array. Unparseable or non-object JSON yields an empty list.
     */
    public static List<Map<String, Object>> getAllNotifications() {
        String notificationStr = getString(KEY_ACCOUNT_NEW_NOTIFICATIONS, "{}");
        List<Map<String, Object>> extras = new ArrayList<>();
        if (TextUtils.isEmpty(notificationStr)) {
            notificationStr = "{}";
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode allAccountNotifications;
        try {
            allAccountNotifications = mapper.readTree(notificationStr);
        } catch (IOException e) {
            return extras;
        }
        if (allAccountNotifications == null || !allAccountNotifications.isObject()) {
            return extras;
        }
        Iterator<String> keysInfo = allAccountNotifications.fieldNames();
        while (keysInfo.hasNext()) {
            String accountID = keysInfo.next();
            JsonNode item = allAccountNotifications.get(accountID);
            if(!item.isArray()) {
                continue;
            }
            for (JsonNode it : item) {
                if (!it.isObject()) continue;
                Map<String, Object> notifyInfo = new HashMap<>();

                Iterator<Map.Entry<String, JsonNode>> notifyInfoItem = it.fields();

                while (notifyInfoItem.hasNext()) {
                    Map.Entry<String, JsonNode> entry = notifyInfoItem.next();
                    if(entry.getValue().isTextual()) {
                        notifyInfo.put(entry.getKey(), entry.getValue().asText());
                    }
                }
                extras.add(notifyInfo);
            }
        }

        return extras;
    }

    /**
     * Same parsing as getAllNotifications, for one account. An unknown id, a non-array value or
     * bad JSON gives an empty list. The result is a new list, so callers may edit it and pass it
     * back to saveAccountNotifications.
     */
    public static List<Map<String, String>> getAccountNewNotifications(String accountId) {
        String notificationStr = getString(KEY_ACCOUNT_NEW_NOTIFICATIONS, "{}");
        List<Map<String, String>> extras = new ArrayList<>();
        if (TextUtils.isEmpty(notificationStr)) {
            notificationStr = "{}";
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode allAccountNotifications;
        try {
            allAccountNotifications = mapper.readTree(notificationStr);
        } catch (IOException e) {
            return extras;
        }
        if (allAccountNotifications == null || !allAccountNotifications.isObject()) {
            return extras;
        }
        // A missing account yields a missing node, which fails the array check.
        JsonNode userNotifications = allAccountNotifications.path(accountId);
        if(!userNotifications.isArray()) {
            return extras;
        }
        for (JsonNode item:userNotifications) {
            if (!item.isObject()) continue;
            Map<String, String> notifyInfo = new HashMap<>();
            Iterator<Map.Entry<String, JsonNode>> notifyInfoItem = item.fields();
            while (notifyInfoItem.hasNext()) {
                Map.Entry<String, JsonNode> entry = notifyInfoItem.next();
                if(entry.getValue().isTextual()) {
                    notifyInfo.put(entry.getKey(), entry.getValue().asText());
                }
            }
            extras.add(notifyInfo);
        }
        return extras;
    }

    /**
     * Replaces the account's whole array with infoList and keeps the other accounts; an empty list
     * leaves the key holding []. Unparseable stored JSON restarts from an empty object, so the
     * other accounts are dropped. infoList must not be null.
     */
    public static void saveAccountNotifications(String accountId, List<Map<String, String>> infoList) {
        String notificationStr = getString(KEY_ACCOUNT_NEW_NOTIFICATIONS, "{}");
        if (TextUtils.isEmpty(notificationStr)) {
            notificationStr = "{}";
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode allAccountNotifications;
        try {
            allAccountNotifications = mapper.readTree(notificationStr);
        } catch (IOException e) {
            allAccountNotifications = JsonNodeFactory.instance.objectNode();
        }

        ArrayNode infoArrays = JsonNodeFactory.instance.arrayNode();
        for (Map<String, String> info: infoList) {
            // valueToTree turns each map into an object node; for example, {id=7} becomes
            // {"id":"7"}.
            infoArrays.add(mapper.valueToTree(info));
        }
        ObjectNode allNotify = (ObjectNode)allAccountNotifications;
        allNotify.set(accountId, infoArrays);
        setPref(KEY_ACCOUNT_NEW_NOTIFICATIONS, allNotify.toString());
    }



    /**
     * Matches account ids ignoring case and empties the first match, keeping the stored spelling
     * of the id, so the count in the result is always 0. Unlike the readers, an empty stored
     * string returns null instead of being treated as {}. Null also means no match or bad JSON.
     */
    public static Pair<String, Integer> clearNotificationByGroupId(String groupId) {
        if (groupId == null) {
            return null;
        }
        String notificationStr = getString(KEY_ACCOUNT_NEW_NOTIFICATIONS, "{}");
        if (TextUtils.isEmpty(notificationStr)) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode allAccountNotifications;
        try {
            allAccountNotifications = mapper.readTree(notificationStr);
        } catch (IOException e) {
            return null;
        }
        if (allAccountNotifications == null || !allAccountNotifications.isObject()) {
            return null;
        }
        Iterator<String> accountIds = allAccountNotifications.fieldNames();
        String accountId = null;
        while (accountIds.hasNext()) {
            accountId = accountIds.next();
            if (accountId == null || !accountId.equalsIgnoreCase(groupId)) {
                continue;
            }
            List<Map<String, String>> accountNotifications = new ArrayList<>();
            // Saving here does not disturb the open fieldNames iterator, because
            // saveAccountNotifications parses its own tree and the loop returns right after.
            saveAccountNotifications(accountId, accountNotifications);
            return new Pair<>(accountId, accountNotifications.size());
        }
        return null;
    }

    /**
     * Searches accounts in stored order and removes only the first notification whose message-id
     * field equals messageId exactly; later duplicates stay. For example, account "a" with three
     * entries and the match at index 1 is saved with two, and ("a", 2) is returned. Null means no
     * match.
     */
    public static Pair<String, Integer> clearNotificationByMessageId(String messageId) {
        if (messageId == null) {
            return null;
        }
        String notificationStr = getString(KEY_ACCOUNT_NEW_NOTIFICATIONS, "{}");
        if (TextUtils.isEmpty(notificationStr)) {
            notificationStr = "{}";
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode allAccountNotifications;
        try {
            allAccountNotifications = mapper.readTree(notificationStr);
        } catch (IOException e) {
            return null;
        }
        if (allAccountNotifications == null || !allAccountNotifications.isObject()) {
            return null;
        }

        Iterator<String> accountIds = allAccountNotifications.fieldNames();
        String accountId = null;
        while (accountIds.hasNext()) {
            accountId = accountIds.next();
            // Each account's list is re-read and parsed fresh, giving an editable copy that can be
            // trimmed and saved back.
            List<Map<String, String>> accountNotifications = getAccountNewNotifications(accountId);
            int index = -1;
            for (int i = 0; i < accountNotifications.size(); i++) {
                String message = accountNotifications.get(i).get(EmailNotificationManager.DATA_KEY_MESSAGE_ID);
                if(messageId.equals(message)){
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                accountNotifications.remove(index);
                saveAccountNotifications(accountId, accountNotifications);
                return new Pair<>(accountId, accountNotifications.size());
            }
        }
        return null;
    }
    /**
     * Leaves the key present with an empty object, which every reader treats as no notifications.
     */
    public static void clearAllAccountNotifications() {
        setPref(KEY_ACCOUNT_NEW_NOTIFICATIONS, "{}");
    }
}
