/*
 * Provides a React Native native module named EdoRCTModule whose bridge methods show toasts, close
 * or open activities, store notification and badge settings, report device and push data, and
 * expand calendar events. The constructor stores the bridge context in a static field, which
 * getReactContext and openPage read. setFoldable writes the flag that getFoldable returns. Most of
 * the work is in formatCalendarEvent: on its own thread it sorts each array of events into plain
 * events, recurring masters and their instances, passes plain and real instance events through,
 * and generates virtual occurrences of each rule inside the requested time window.
 * copyMapToWritableMap and copyArray supply the deep copies it needs, since readable bridge values
 * have no setters.
 */
package com.sytevia.onmail.rctpackage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.sytevia.onmail.SplashActivity;
import com.sytevia.onmail.helper.EdoAppHelper;
import com.sytevia.onmail.helper.EdoLog;
import com.sytevia.onmail.helper.EdoPreference;
import com.sytevia.onmail.helper.Utilities;
import com.sytevia.onmail.notification.EmailNotificationManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.iterable.RecurrenceSet;
import org.dmfs.rfc5545.iterable.instanceiterable.RuleInstances;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public class RCTModule extends ReactContextBaseJavaModule {

    private static String TAG = RCTModule.class.getSimpleName();
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    /**
     * Static, so getReactContext and every module instance share the context given to the most
     * recent constructor; it stays null until a module is constructed.
     */
    private static ReactApplicationContext reactContext;

    public RCTModule(ReactApplicationContext reactContext) {
        super(reactContext);  //required by React Native
        this.reactContext = reactContext;
    }

    public static ReactApplicationContext getReactContext() {
        return reactContext;
    }

    /**
     * Exported to JavaScript as SHORT and LONG, so scripts can pass Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG as the duration of toast without knowing their int values.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    /**
     * duration goes straight to Toast.makeText, so it is expected to be one of the values from
     * getConstants.
     */
    @ReactMethod
    public void toast(String message, int duration) {
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

    /**
     * Finishes whatever activity is current when the posted task runs, not when the call arrives;
     * with no activity attached it only logs.
     */
    @ReactMethod
    public void dismiss() {
        EdoAppHelper.post(() -> {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.finish();
            } else {
                Log.d(TAG, "dismiss failed.");
            }
        });
    }

    @ReactMethod
    public void getPreference(String key, Callback callback) {
        callback.invoke("");
    }

    @ReactMethod
    public void setPreference(String key, ReadableMap value, Callback callback) {
        callback.invoke("");
    }

    /**
     * Written from Java through setFoldable and read by getFoldable; it is false until setFoldable
     * is called.
     */
    private static boolean foldable = false;

    /**
     * Returns at once and leaves a background thread to send eventName to JavaScript 100 times,
     * one second apart, each payload holding param as name and an index from 0 to 99.
     */
    @ReactMethod
    public void doLongTask(String param, String eventName) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                int limit = 100;
                for (int i = 0; i < limit; i++) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("name", param);
                    writableMap.putInt("index", i);
                    RCTManager.sendEvent(eventName, writableMap);
                    try {
                        // An interrupted sleep is only logged, so the loop still goes on to its
                        // 100th event.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        EdoLog.e(TAG, "doLongTask message = %s", e.getMessage());
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * Only the name splash, in any letter case, is handled; any other page is logged and ignored.
     */
    @ReactMethod
    public void openPage(String page) {

        if ("splash".equalsIgnoreCase(page)) {
            Intent intent = new Intent(reactContext, SplashActivity.class);
            // Android requires this flag when an activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
        } else {
            Log.e(TAG, "Can't find page:" + page);
        }
    }

    /**
     * Each action flag is rewritten on every call, as true when its identifier is in the array and
     * false otherwise.
     */
    @ReactMethod
    public void registerNotificationCenter(boolean showBadge, ReadableArray identifiers) {
        // ShowBadge is only ever written as true; passing false leaves any stored value unchanged.
        if (showBadge) {
            EdoPreference.setPref("ShowBadge", showBadge);
        }

        ArrayList<Object> list = identifiers.toArrayList();
        EdoPreference.setPref("MarkDone", list.contains("IDENTIFIER_MARK_DONE"));
        EdoPreference.setPref("MarkAsRead", list.contains("IDENTIFIER_MARK_AS_READ"));
        EdoPreference.setPref("BlockSender", list.contains("IDENTIFIER_BLOCK_SENDER"));
        EdoPreference.setPref("MarkAsSpam", list.contains("IDENTIFIER_MARK_AS_SAPM"));
        EdoPreference.setPref("MoveToTrash", list.contains("IDENTIFIER_MOVE_TO_TRASH"));
        EdoPreference.setPref("AcceptContact", list.contains("IDENTIFIER_ACCEPT_CONTACT"));
        EdoPreference.setPref("BlockContact", list.contains("IDENTIFIER_BLOCK_CONTACT"));
    }

    /**
     * Answers once with a single map holding push_token, os_type, os_version and device_type as
     * strings.
     */
    @ReactMethod
    public void getPushToken(Callback callback) {
        Utilities utilities = new Utilities();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("push_token", EdoPreference.getPushToken());
        writableMap.putString("os_type", utilities.getOsType());
        writableMap.putString("os_version", utilities.getOSVersion());
        writableMap.putString("device_type", utilities.getDeviceModel());
        callback.invoke(writableMap);
    }

    @ReactMethod
    public void setApplicationIconBadgeNumber(int badgeCount) {
        RCTManager.setBadgeCount(badgeCount);
    }

    @ReactMethod
    public void setAccountBadge(String accountId, int badge) {
        RCTManager.setAccountBadge(accountId, badge);
    }

    @ReactMethod
    public void enableNotificationSound(String accountId, boolean isEnable) {
        EmailNotificationManager.enableNotificationSound(accountId, isEnable);
    }

    /**
     * Called from Java; the value goes into the shared static field, so every module instance
     * reports it.
     */
    public static void setFoldable(boolean setFoldable) {
        foldable = setFoldable;
    }

    /**
     * The flag is wrapped in a map under the key foldable rather than passed as a bare boolean.
     */
    @ReactMethod
    public void getFoldable(Callback callback) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("foldable", foldable);
        callback.invoke(writableMap);
    }

    /**
     * JavaScript reaches this module as NativeModules.EdoRCTModule, so changing the string breaks
     * every lookup of it from scripts.
     */
    @Override
    public String getName() {
        return "EdoRCTModule";
    }

    /**
     * Turns a start or end map into a Date. A non-empty date string marks an all-day value, parsed
     * as yyyy-MM-dd in the default time zone; otherwise dateTime is parsed with its own offset.
     * When both are missing, or on any read or parse failure, it returns the current time instead
     * of throwing.
     */
    private Date mapToDate(ReadableMap map) {
        try {
            String date = map.getString("date");
            String dateTime = map.getString("dateTime");
            boolean isAllDay = false;

            if (date != null && date.length() > 0) {
                isAllDay = true;
            }

            if (!isAllDay) {
                date = dateTime;
            }

            if (date == null) {
                EdoLog.d(TAG, "mapToDate all null!!!!!");
                return new Date();
            }

            SimpleDateFormat iso8601Format = new SimpleDateFormat(isAllDay ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            return iso8601Format.parse(date);

        } catch (Exception e) {
            EdoLog.e("mapToDate", "error message = %s", e.getMessage());
            return new Date();
        }
    }

    /**
     * startTime and endTime are epoch milliseconds bounding the window, compared directly with
     * Date times. Events from every key of eventsMap end up in one shared output array.
     */
    @ReactMethod
    public void formatCalendarEvent(ReadableMap eventsMap, Double startTime, Double endTime, Callback callback) {
        // Runs off the bridge thread. The callback fires once with all events, or, if an exception
        // is thrown, with null and the error message.
        Thread thread = new Thread(() -> {
            try {
                ReadableMapKeySetIterator keySetIterator = eventsMap.keySetIterator();
                WritableArray events = Arguments.createArray();

                // Fractions of a millisecond are dropped; a null argument throws here and is
                // reported through the catch below.
                long fixedStartTime = startTime.longValue();
                long fixedEndTime = endTime.longValue();

                // Each key's array is handled on its own, and the buckets below are rebuilt for
                // every key, so an instance is matched only to a master in the same array.
                while (keySetIterator.hasNextKey()) {
                    String key = keySetIterator.nextKey();
                    ReadableArray value = eventsMap.getArray(key);
                    if (value == null) {
                        continue;
                    }

                    WritableArray instanceEvents = Arguments.createArray();
                    WritableMap recurringEventStatuses = Arguments.createMap();
                    WritableArray recurringEvents = Arguments.createArray();
                    WritableMap recurringEventMasterRules = Arguments.createMap();

                    // 先把 recurring events 与 non-recurring events 分开

                    for (int i = 0; i < value.size(); i++) {
                        ReadableMap map = value.getMap(i);
                        ReadableArray recurrence = map.getArray("recurrence");
                        String recurringEventId = map.getString("recurringEventId");

                        // A master has a non-empty recurrence and no recurringEventId. Any event
                        // with a recurringEventId is an instance. Everything else goes to the
                        // output unchanged.
                        boolean isNonRecurringNode = (recurringEventId == null || recurringEventId.isEmpty());

                        if (recurrence != null && recurrence.size() > 0 && isNonRecurringNode) {
                            recurringEvents.pushMap(map);

                            String id = map.getString("id");
                            if (id != null) {
                                // The master's rules are kept by id so its real instances can
                                // carry a copy, and its status records that the master is present
                                // in this array.
                                recurringEventMasterRules.putArray(id, recurrence);
                                recurringEventStatuses.putBoolean(id, true);
                            }

                        } else if (!isNonRecurringNode) {
                            instanceEvents.pushMap(map);

                        } else {
                            events.pushMap(map);
                        }
                    }

                    for (int i = 0; i < instanceEvents.size(); i++) {
                        ReadableMap map = instanceEvents.getMap(i);

                        String recurringEventId = map.getString("recurringEventId");
                        // An instance whose master is not in this array becomes a rule source
                        // itself, using its own recurrence. It stays in instanceEvents, so it is
                        // also emitted as a real event below.
                        if (recurringEventId != null && recurringEventId.length() > 0 && !recurringEventStatuses.hasKey(recurringEventId)) {
                            // 说明非常规的 recurring 事件
                            recurringEvents.pushMap(map);

                            String id = map.getString("id");
                            if (id != null) {
                                recurringEventMasterRules.putArray(id, map.getArray("recurrence"));
                            }
                        }
                    }

                    // Ids of real instances; a generated occurrence whose id matches one of them
                    // is dropped so it does not repeat the real event.
                    final WritableMap realEventIds = Arguments.createMap();

                    for (int i = 0; i < instanceEvents.size(); i++) {
                        ReadableMap map = instanceEvents.getMap(i);
                        String eventId = map.getString("id");
                        // The instance's own recurrence is left out and replaced by a copy of its
                        // master's rules.
                        WritableMap writableMap = copyMapToWritableMap(map, new String[]{"recurrence"});

                        if (eventId != null) {
                            realEventIds.putBoolean(eventId, true);
                        }

                        String rid = map.getString("recurringEventId");
                        if (rid != null) {
                            writableMap.putArray("recurrence", copyArray(recurringEventMasterRules.getArray(rid)));
                        }

                        events.pushMap(writableMap);
                    }

                    // 按 rule 生成 recurring events 的 virtual events
                    for (int i = 0; i < recurringEvents.size(); i++) {
                        ReadableMap map = recurringEvents.getMap(i);
                        ReadableArray recurrence = map.getArray("recurrence");
                        ReadableMap start = map.getMap("start");
                        ReadableMap end = map.getMap("end");
                        ReadableMap originalStartTime = map.getMap("originalStartTime");
                        String eventId = map.getString("id");

                        // Events missing any of these fields cannot be expanded, so they are
                        // skipped with a log line.
                        if (recurrence == null || start == null || end == null || originalStartTime == null || eventId == null) {
                            EdoLog.d(TAG, "virtualInstance null!!!");
                            continue;
                        }

                        // All-day only when dateTime is present and empty; a null dateTime counts
                        // as timed, unlike mapToDate, which decides from date.
                        boolean isAllDay = false;
                        String date = start.getString("dateTime");
                        if (date != null && date.length() == 0) {
                            isAllDay = true;
                        }

                        String originalTimeZone = start.getString("timeZone");
                        TimeZone timeZone = TimeZone.getTimeZone(originalTimeZone);

                        // For the id abc_R1 the prefix is abc. An id without an underscore, or one
                        // starting with it such as _x, is used whole.
                        int uidIndex = eventId.indexOf("_");
                        // eventId の "_" より前の部分を取得する
                        String timestampId = uidIndex <= 0 ? eventId : eventId.substring(0, uidIndex);

                        // 日付の形式
                        final SimpleDateFormat yyyyMMddFormatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
                        // UTC for a timed id, like its time; an all-day id in the default time
                        // zone that mapToDate parsed it in.
                        yyyyMMddFormatter.setTimeZone(isAllDay ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));

                        // 時間の形式
                        final SimpleDateFormat HHmmssFormatter = new SimpleDateFormat("HHmmss", Locale.US);
                        HHmmssFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // 出力形式(ISO-8601)
                        final SimpleDateFormat iso8601Format = new SimpleDateFormat(isAllDay ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
                        // Timed output is written in the event's own time zone, where an
                        // unrecognised zone id yields GMT. All-day dates stay in the default zone
                        // they were parsed in.
                        iso8601Format.setTimeZone(isAllDay ? TimeZone.getDefault() : timeZone);

                        final Date eventStartDate = mapToDate(start);
                        final Date eventEndDate = mapToDate(end);
                        final Date originalStartTimeDate = mapToDate(originalStartTime);
                        // The master's length in milliseconds, added to each generated start to
                        // give its end.
                        final long duration = eventEndDate.getTime() - eventStartDate.getTime(); // 期間

                        ArrayList<Object> arrayList = recurrence.toArrayList();
                        // Recurrence lines are joined with newlines and every RRULE: prefix
                        // removed, so [RRULE:FREQ=DAILY] becomes FREQ=DAILY before parsing.
                        String rrule = TextUtils.join("\n", arrayList);
                        rrule = rrule.replace("RRULE:", "");

                        RecurrenceRule recurrenceRule = new RecurrenceRule(rrule);

                        // The rule's start moves forward only in whole blocks of 10220 days. If
                        // the window opens 15000 days and 1 ms after the event, days is 15001 and
                        // d is 10220. An offset under 10220 days, or a window that opens before
                        // the event, leaves d at 0.
                        long offset = fixedStartTime - eventStartDate.getTime();
                        long d = 0;

                        // 起始日期按 10220 天的整数倍向前推进
                        if (offset > 0) {
                            double days = (int) Math.ceil(1.0 * offset / DateUtils.DAY_IN_MILLIS);
                            d = (long) (Math.floor(days / 10220) * 10220);
                        }

                        long eventOffset = eventStartDate.getTime() + d * DateUtils.DAY_IN_MILLIS;

                        // A rule with neither UNTIL nor COUNT gets a count that caps the
                        // iteration: the days from the shifted start to the window end, plus 2. A
                        // window ending 30 days after eventOffset gives a count of 32.
                        if (recurrenceRule.getUntil() == null && recurrenceRule.getCount() == null) {
                            recurrenceRule.setCount((int) (Math.ceil(1.0 * (fixedEndTime - eventOffset) / DateUtils.DAY_IN_MILLIS) + 2));
                        }

                        DateTime eventDateTime = new DateTime(eventOffset);
                        // The set starts at the shifted start, built from epoch milliseconds, and
                        // yields the rule's instances in time order.
                        RecurrenceSet recurrenceSet = new RecurrenceSet(eventDateTime, new RuleInstances(recurrenceRule));

                        // Instances before fixedStartTime are skipped, and iteration stops at the
                        // first one after fixedEndTime, so both ends of the window are inclusive.
                        for (DateTime dateTime : recurrenceSet) {

                            if (dateTime.before(new DateTime(fixedStartTime))) {
                                continue;
                            } else if (dateTime.after(new DateTime(fixedEndTime))) {
                                // 未来の時間に達した場合
                                break;
                            } else {
                                final Date nextOccurrenceDate = new Date(dateTime.getTimestamp());
                                final Date endOccurrenceDate = new Date(dateTime.getTimestamp() + duration); // 期間を加えた終了時間

                                // 時間のみを取得
                                final String HHmmssString = HHmmssFormatter.format(originalStartTimeDate);
                                final String yyyyMMddString = yyyyMMddFormatter.format(nextOccurrenceDate);
                                // Id format is prefix_yyyyMMdd for all-day events and
                                // prefix_yyyyMMddTHHmmssZ otherwise. The date comes from this
                                // occurrence and the time from originalStartTime, both in UTC for
                                // a timed event.
                                String virtualEventStringId = timestampId + "_" + (isAllDay ? yyyyMMddString : (yyyyMMddString + "T" + HHmmssString + "Z"));

                                // remove duplicated virtual events
                                if (realEventIds.hasKey(virtualEventStringId)) {
                                    continue;
                                }

                                // The copy leaves out the master's identity and timing keys, which
                                // are rebuilt below, and keeps everything else, including
                                // recurrence.
                                WritableMap eventLike = copyMapToWritableMap(map, new String[]{"recurringEventId", "id", "start", "end", "originalStartTime", "originalEndTime", "isReal"});
                                // Points the occurrence back to its master, the same way real
                                // instances carry recurringEventId.
                                eventLike.putString("recurringEventId", eventId);
                                eventLike.putString("id", virtualEventStringId);

                                WritableMap startTimeMap = Arguments.createMap();
                                WritableMap endTimeMap = Arguments.createMap();
                                WritableMap originalStartTimeMap = Arguments.createMap();
                                WritableMap originalEndTimeMap = Arguments.createMap();

                                // All-day occurrences fill date and blank dateTime, while timed
                                // ones fill dateTime and blank date: the shape that mapToDate and
                                // the isAllDay test above read.
                                String dateKey = isAllDay ? "date" : "dateTime";
                                String dateTimeKey = isAllDay ? "dateTime" : "date";

                                startTimeMap.putString(dateKey, iso8601Format.format(nextOccurrenceDate));
                                startTimeMap.putString(dateTimeKey, "");
                                startTimeMap.putString("timeZone", originalTimeZone);

                                // The original times mirror the generated start and end, because a
                                // virtual occurrence has never been moved.
                                originalStartTimeMap.putString(dateKey, startTimeMap.getString(dateKey));
                                originalStartTimeMap.putString(dateTimeKey, "");
                                originalStartTimeMap.putString("timeZone", originalTimeZone);

                                endTimeMap.putString(dateKey, iso8601Format.format(endOccurrenceDate));
                                endTimeMap.putString(dateTimeKey, "");
                                endTimeMap.putString("timeZone", originalTimeZone);

                                originalEndTimeMap.putString(dateKey, endTimeMap.getString(dateKey));
                                originalEndTimeMap.putString(dateTimeKey, "");
                                originalEndTimeMap.putString("timeZone", originalTimeZone);

                                eventLike.putMap("start", startTimeMap);
                                eventLike.putMap("end", endTimeMap);
                                eventLike.putMap("originalStartTime", originalStartTimeMap);
                                eventLike.putMap("originalEndTime", originalEndTimeMap);
                                // Marks the entry as generated rather than copied from the input.
                                eventLike.putBoolean("isReal", false);

                                events.pushMap(eventLike);

                            }

                        }
                    }

                }

                callback.invoke(events);
            } catch (Exception e) {
                EdoLog.e("formatCalendarEvent", "error message = %s", e.getMessage());
                callback.invoke(null, e.getMessage());
            }
        });

        thread.start();
    }

    /**
     * Deep-copies a bridge map into a new writable map, leaving out the keys in reserved at the
     * top level only. Nested maps are copied with nothing reserved.
     */
    private static WritableMap copyMapToWritableMap(ReadableMap map, String[] reserved) {
        WritableMap writableMap = Arguments.createMap();
        ReadableMapKeySetIterator keySetIterator = map.keySetIterator();

        try {
            while (keySetIterator.hasNextKey()) {
                String key = keySetIterator.nextKey();
                if (Arrays.asList(reserved).contains(key)) {
                    continue;
                }

                // Numbers are always copied as doubles, so an integer 3 reads back as 3.0 in Java.
                // Nested null maps or arrays are left out rather than written as null.
                ReadableType readableType = map.getType(key);
                switch (readableType) {
                    case Null:
                        writableMap.putNull(key);
                        break;
                    case Boolean:
                        writableMap.putBoolean(key, map.getBoolean(key));
                        break;
                    case Number:
                        writableMap.putDouble(key, map.getDouble(key));
                        break;
                    case String:
                        writableMap.putString(key, map.getString(key));
                        break;
                    case Map:
                        ReadableMap value = map.getMap(key);
                        if (value != null) {
                            WritableMap childMap = copyMapToWritableMap(value, new String[]{});
                            writableMap.putMap(key, childMap);
                        }
                        break;
                    case Array:
                        ReadableArray readableArray = map.getArray(key);
                        if (readableArray != null) {
                            WritableArray writableArray = copyArray(readableArray);
                            writableMap.putArray(key, writableArray);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // A failure part way through is logged, and the keys copied so far are returned.
            EdoLog.e("copyMapToWritableMap", "error message = %s", e.getMessage());
        }

        return writableMap;
    }

    /**
     * Deep-copies an array element by element, recursing through copyMapToWritableMap and itself.
     * A null array gives an empty one rather than null.
     */
    private static WritableArray copyArray(ReadableArray readableArray) {
        WritableArray writableArray = Arguments.createArray();

        if (readableArray == null) {
            return writableArray;
        }

        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType readableType = readableArray.getType(i);

            switch (readableType) {
                case Null:
                    writableArray.pushNull();
                    break;
                case Boolean:
                    writableArray.pushBoolean(readableArray.getBoolean(i));
                    break;
                case Number:
                    writableArray.pushDouble(readableArray.getDouble(i));
                    break;
                case String:
                    writableArray.pushString(readableArray.getString(i));
                    break;
                case Map:
                    writableArray.pushMap(copyMapToWritableMap(readableArray.getMap(i), new String[]{}));
                    break;
                case Array:
                    writableArray.pushArray(copyArray(readableArray.getArray(i)));
                    break;
            }
        }

        return writableArray;
    }

}
