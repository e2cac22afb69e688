/*
 * Robolectric tests of the helper classes' edge cases: preference parsing and defaults, stored
 * notification lists, contact initials and colors, avatar font sizes, and which deep links
 * DeepLinkManager accepts.
 */
package com.sytevia.onmail.helper;

import android.net.Uri;
import android.os.Bundle;

import com.sytevia.onmail.deeplink.DeepLinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void preferencesFallBackToTheDefaultOrAStoredString() {
        // Values are stored as strings. getInt and getLong parse "42", yet getBoolean does not
        // return the stored "true" as true, and a null key returns the default.
        EdoPreference.setPref("n", "42");
        EdoPreference.setPref("b", "true");
        assertEquals(42, EdoPreference.getInt("n", 0));
        assertEquals(42L, EdoPreference.getLong("n", 0));
        assertTrue(EdoPreference.getBoolean("missing", true));
        assertFalse(EdoPreference.getBoolean("b", false));
        assertEquals(3, EdoPreference.getInt(null, 3));
    }

    @Test
    public void storedNotificationsSurviveBadDataAndClearByGroupIgnoringCase() {
        // Text that is not JSON yields an empty list instead of an error.
        EdoPreference.setPref(EdoPreference.KEY_ACCOUNT_NEW_NOTIFICATIONS, "not json");
        assertTrue(EdoPreference.getAccountNewNotifications("A@b.c").isEmpty());
        List<Map<String, String>> one = Collections.singletonList(Collections.singletonMap("messageId", "m1"));
        EdoPreference.saveAccountNotifications("A@b.c", one);
        EdoPreference.saveAccountNotifications("z@b.c", one);

        // The group lookup ignores case and reports the stored spelling of the account. An unknown
        // id, or a repeat of one already removed, returns null.
        assertEquals("A@b.c", EdoPreference.clearNotificationByGroupId("a@B.C").first);
        assertTrue(EdoPreference.getAccountNewNotifications("A@b.c").isEmpty());
        assertNull(EdoPreference.clearNotificationByGroupId("nobody"));
        assertEquals("z@b.c", EdoPreference.clearNotificationByMessageId("m1").first);
        assertNull(EdoPreference.clearNotificationByMessageId("m1"));
    }

    @Test
    public void initialsAndFontSizes() {
        // "doe, john paul" gives DJ, the double space in "mary  ann lee" adds no letter, five
        // words give only four letters, and null gives an empty string.
        assertEquals("DJ", UiUtils.getFirstLetter("doe, john paul"));
        assertEquals("MAL", UiUtils.getFirstLetter("mary  ann lee"));
        assertEquals("ABCD", UiUtils.getFirstLetter("a b c d e"));
        assertEquals("", UiUtils.getFirstLetter(null));
        assertEquals(UiUtils.generateColor(null), UiUtils.generateColor(""));
        assertEquals(-1, ImageUtils.getFontSize(RuntimeEnvironment.getApplication(), "A"));
        assertEquals(UiUtils.dp2px(null, 16), ImageUtils.getFontSize(null, "AB"));
    }

    @Test
    public void onlyEmailViewLinksAreHandled() {
        Bundle extras = new Bundle();
        // Only the link built by createDeepLinkForEmail is handled, even when built from an id
        // with angle brackets and a space. A link missing the action part, one with a different
        // action, a mailto URI or null is not handled.
        assertTrue(DeepLinkManager.processDeepLink(null,
                Uri.parse(DeepLinkManager.createDeepLinkForEmail("<a b>", "com.sytevia.onmail.action.VIEW_MESSAGE")), extras));
        assertFalse(DeepLinkManager.processDeepLink(null, Uri.parse("onmail://email/m1"), extras));
        assertFalse(DeepLinkManager.processDeepLink(null, Uri.parse("onmail://email/m1/other"), extras));
        assertFalse(DeepLinkManager.processDeepLink(null, Uri.parse("mailto:m1"), extras));
        assertFalse(DeepLinkManager.processDeepLink(null, null, extras));
    }
}
