/*
 * Robolectric tests that call RCTModule and DarkMode methods straight from the React context of a
 * launched MainActivity. Each test sets the default time zone to UTC and afterwards restores the
 * one captured at construction, because formatCalendarEvent writes occurrence times in the default
 * zone. The event, time and format helpers build calendar maps and collect the single callback
 * result. Each map has an id, a summary, an optional recurrence rule, a recurringEventId and
 * start, end and originalStartTime.
 */
package com.sytevia.onmail.rctpackage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.sytevia.onmail.MainActivity;
import com.sytevia.onmail.R;
import com.sytevia.onmail.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.sytevia.onmail.MainActivityTest.jsLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before startApp switches the default to UTC.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;
    private RCTModule module;

    @Before
    public void startApp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        module = RCTModule.getReactContext().getNativeModule(RCTModule.class);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Reads the saved dark mode int, or 0 when nothing was saved.
     */
    private int savedDarkMode() {
        return app.getSharedPreferences(app.getString(R.string.rnSharePreference), Context.MODE_PRIVATE)
                .getInt(app.getString(R.string.rnSharePreference_key_DarkMode), 0);
    }

    private int windowColor() {
        return ((ColorDrawable) shadowOf(controller.get().getWindow()).getBackgroundDrawable()).getColor();
    }

    @Test
    public void setDarkModeSavesAndRepaintsTheCurrentWindow() {
        DarkMode darkMode = RCTModule.getReactContext().getNativeModule(DarkMode.class);
        // "Dark" and "dark" both save 2, light saves 1 and auto saves -1, the AppCompatDelegate
        // values for yes, no and follow system. The repaint is posted to the main looper, hence
        // the idle after each call.
        darkMode.setDarkMode("Dark");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, savedDarkMode());
        assertEquals(app.getColor(R.color.window_background_dark), windowColor());

        darkMode.setDarkMode("light");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, savedDarkMode());
        assertEquals(app.getColor(R.color.window_background_light), windowColor());

        darkMode.setDarkMode("auto");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, savedDarkMode());
        // A hand-set color 7 survives setDarkMode(null), so a null mode leaves the window alone.
        controller.get().getWindow().setBackgroundDrawable(new ColorDrawable(7));
        darkMode.setDarkMode(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, windowColor());

        darkMode.setDarkMode("dark");
        // A pause and resume is enough for the saved mode to become the default night mode.
        controller.pause().resume();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void openPageStartsOnlyTheSplash() {
        // "SPLASH" starts SplashActivity, whose setup runs the SplashPage JS component. Any other
        // name starts nothing and logs the page it could not find.
        module.openPage("SPLASH");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, started).setup();
        assertTrue(jsLog().contains("Running \"SplashPage\""));

        module.openPage("settings");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Can't find page:settings", ShadowLog.getLogsForTag("RCTModule").get(0).msg);
    }

    /**
     * Time zone written into every time map; the second calendar test switches it to Los Angeles.
     */
    private String eventZone = "UTC";

    /**
     * Fills the named field and sets the other of date and dateTime to "". For example,
     * time("date", "2024-01-02") gives date 2024-01-02, dateTime "" and timeZone UTC.
     */
    private WritableMap time(String key, String value) {
        WritableMap map = Arguments.createMap();
        map.putString(key, value);
        map.putString(key.equals("date") ? "dateTime" : "date", "");
        map.putString("timeZone", eventZone);
        return map;
    }

    /**
     * originalStartTime repeats start. A rule becomes a one-item recurrence array, and
     * recurringEventId marks a real instance of a series.
     */
    private WritableMap event(String id, String rule, String recurringEventId, String key, String start, String end) {
        WritableMap event = Arguments.createMap();
        event.putString("id", id);
        event.putString("summary", "S " + id);
        if (rule != null) {
            WritableArray recurrence = Arguments.createArray();
            recurrence.pushString(rule);
            event.putArray("recurrence", recurrence);
        }
        if (recurringEventId != null) {
            event.putString("recurringEventId", recurringEventId);
        }
        event.putMap("start", time(key, start));
        event.putMap("end", time(key, end));
        event.putMap("originalStartTime", time(key, start));
        return event;
    }

    /**
     * Wraps the events in one calendar named cal. The callback may come from another thread, so a
     * latch waits up to 10 s and exactly one answer is required; a null answer passes the cast.
     */
    private ReadableArray format(WritableArray events, double start, double end) throws Exception {
        WritableMap calendars = Arguments.createMap();
        calendars.putArray("cal", events);
        List<Object[]> answers = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        module.formatCalendarEvent(calendars, start, end, args -> {
            answers.add(args);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, answers.size());
        return (ReadableArray) answers.get(0)[0];
    }

    @Test
    public void formatCalendarEventExpandsRulesInsideTheWindow() throws Exception {
        WritableArray events = Arguments.createArray();
        events.pushMap(event("s1", null, null, "dateTime", "2024-01-02T08:00:00Z", "2024-01-02T08:30:00Z"));
        events.pushMap(event("r1", "RRULE:FREQ=DAILY", null, "dateTime", "2023-12-01T09:00:00Z", "2023-12-01T10:00:00Z"));
        events.pushMap(event("r1_20240103T090000Z", null, "r1", "dateTime", "2024-01-03T09:00:00Z", "2024-01-03T10:00:00Z"));
        events.pushMap(event("a1", "RRULE:FREQ=DAILY;COUNT=2", null, "date", "2024-01-02", "2024-01-03"));
        // The window runs from 2024-01-02 00:00 to 2024-01-04 23:59 UTC. Real events come first in
        // input order, then generated ones. r1 repeats daily at 09:00, but 01-03 already exists as
        // a real instance, so only 01-02 and 01-04 are generated; the series events themselves are
        // not returned.
        ReadableArray result = format(events, 1704153600000d /* 2024-01-02 */, 1704412740000d /* 2024-01-04 23:59 */);

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            ids.add(result.getMap(i).getString("id"));
        }
        // Generated ids append the start to the series id, as yyyyMMdd'T'HHmmss'Z' for timed
        // events and yyyyMMdd for all-day ones.
        assertEquals(List.of("s1", "r1_20240103T090000Z", "r1_20240102T090000Z", "r1_20240104T090000Z",
                "a1_20240102", "a1_20240103"), ids);
        // The real instance at index 1 is given the series' rule although its input had none.
        assertEquals(List.of("RRULE:FREQ=DAILY"), result.getMap(1).getArray("recurrence").toArrayList());
        ReadableMap virtual = result.getMap(2);
        // A generated occurrence is marked isReal false, points back to r1 and copies its summary.
        // Its start, end and originalStartTime shift to that day, keeping the one-hour length.
        assertFalse(virtual.getBoolean("isReal"));
        assertEquals("r1", virtual.getString("recurringEventId"));
        assertEquals("S r1", virtual.getString("summary"));
        assertEquals("2024-01-02T09:00:00Z", virtual.getMap("start").getString("dateTime"));
        assertEquals("2024-01-02T10:00:00Z", virtual.getMap("end").getString("dateTime"));
        assertEquals("2024-01-02T09:00:00Z", virtual.getMap("originalStartTime").getString("dateTime"));
        // All-day occurrences carry only a date, with dateTime left empty.
        assertEquals("2024-01-03", result.getMap(5).getMap("start").getString("date"));
        assertEquals("", result.getMap(5).getMap("start").getString("dateTime"));

        // One unparseable rule makes the whole answer null rather than dropping just that event.
        events.pushMap(event("bad", "RRULE:FREQ=NOPE", null, "dateTime", "2024-01-02T08:00:00Z", "2024-01-02T09:00:00Z"));
        assertNull(format(events, 1704153600000d, 1704412740000d));
    }

    /**
     * Joins id and start; since one of dateTime and date is empty in these maps, each entry reads
     * id@value.
     */
    private List<String> idsAtStart(ReadableArray result) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            ReadableMap start = result.getMap(i).getMap("start");
            ids.add(result.getMap(i).getString("id") + "@" + start.getString("dateTime") + start.getString("date"));
        }
        return ids;
    }

    @Test
    public void formatCalendarEventNamesTimedOccurrencesInUtcAndKeepsAllDayDatesAwayFromUtc() throws Exception {
        eventZone = "America/Los_Angeles";
        WritableArray events = Arguments.createArray();
        // Tuesday and Thursday at 02:00 UTC fall on Monday and Wednesday evening in Los Angeles.
        events.pushMap(event("weekly", "RRULE:FREQ=WEEKLY;BYDAY=TU,TH", null, "dateTime", "2026-02-03T02:00:00Z", "2026-02-03T02:45:00Z"));
        // The Thursday 5 March occurrence was moved an hour later. Its id and originalStartTime
        // keep 02:00, so no occurrence is generated for that slot.
        WritableMap moved = event("weekly_20260305T020000Z", null, "weekly", "dateTime", "2026-03-05T03:00:00Z", "2026-03-05T03:45:00Z");
        moved.putMap("originalStartTime", time("dateTime", "2026-03-05T02:00:00Z"));
        events.pushMap(moved);
        events.pushMap(event("bday", "RRULE:FREQ=YEARLY", null, "date", "2020-03-05", "2020-03-06"));

        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        // The window is 2 to 9 March 2026 UTC. Tuesday 3 March 02:00 UTC is named in UTC, but its
        // start is written in the default zone, as 18:00 on 2 March at -08:00. The yearly all-day
        // birthday yields the date 2026-03-05.
        assertEquals(List.of("weekly_20260305T020000Z@2026-03-05T03:00:00Z", "weekly_20260303T020000Z@2026-03-02T18:00:00-08:00",
                "bday_20260305@2026-03-05"), idsAtStart(format(events, 1772409600000d, 1773014400000d)));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Under Tokyo the all-day date is still 5 March, not shifted by the zone.
        assertEquals("bday_20260305@2026-03-05", idsAtStart(format(events, 1772409600000d, 1773014400000d)).get(2));
    }

    @Test
    public void constantsToastDismissLongTaskAndPreferences() throws Exception {
        Map<String, Object> constants = module.getConstants();
        // The SHORT and LONG constants are Toast's own lengths.
        assertEquals(Toast.LENGTH_SHORT, constants.get("SHORT"));
        assertEquals(Toast.LENGTH_LONG, constants.get("LONG"));
        module.toast("Sent", Toast.LENGTH_LONG);
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());

        // doLongTask logs asynchronously, so the log is polled up to 50 times at 100 ms for its
        // second Tick event.
        module.doLongTask("job", "Tick");
        for (int i = 0; i < 50 && !jsLog().contains("Tick {name=job, index=1}"); i++) {
            Thread.sleep(100);
        }
        assertTrue(jsLog().contains("Tick {name=job, index=0}"));
        assertTrue(jsLog().contains("Tick {name=job, index=1}"));

        List<Object> answers = new ArrayList<>();
        module.getPreference("k", args -> answers.add(args[0]));
        module.setPreference("k", Arguments.createMap(), args -> answers.add(args[0]));
        // For a key never written, and when setting an empty map, both callbacks receive an empty
        // string.
        assertEquals(List.of("", ""), answers);

        // dismiss finishes the activity once the main looper has run.
        module.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
