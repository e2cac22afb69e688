/*
 * Small UI helpers: badge text for unread counts, a color chosen from a fixed six-color palette by
 * text, initials from a display name, and dp/px conversion using the display density.
 */
package com.sytevia.onmail.helper;

import android.content.Context;
import android.text.TextUtils;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.sytevia.onmail.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class UiUtils {

    /**
     * 99 gives "99", and 100 or more gives "99+". Negative counts pass through as digits, so -1
     * gives "-1".
     */
    public static String getUnreadCountStr(int unreadCount) {
        String unreadCountStr;
        if (unreadCount < 100) {
            unreadCountStr = String.valueOf(unreadCount);
        } else {
            unreadCountStr = "99+";
        }
        return unreadCountStr;
    }

    static ColorGenerator materialColors;

    static {
        List<Integer> colors = new ArrayList<>();
        colors.add(-13920016);
        colors.add(-422875);
        colors.add(-1694619);
        colors.add(-14963521);
        colors.add(-965315);
        colors.add(-6606930);
        materialColors = ColorGenerator.create(colors);
    }

    /**
     * Null and empty text both use the "" key, so they share one color; the same text always maps
     * to the same color.
     */
    public static int generateColor(String text) {
        if (TextUtils.isEmpty(text)) {
            return materialColors.getColor("");
        }
        return materialColors.getColor(text);
    }

    /**
     * Upper-cases the name, then splits on ", " when present, otherwise on spaces. It takes the
     * first code point of up to four parts: "john smith" gives "JS" and "Doe, Jane" gives "DJ".
     * Empty parts from repeated separators are skipped, and offsetByCodePoints keeps a surrogate
     * pair whole.
     */
    public static String getFirstLetter(String fullName) {
        if (!TextUtils.isEmpty(fullName)) {
            String name = fullName.toUpperCase();
            if (name.contains(", ") || name.contains(" ")) {
                StringBuilder firstLettersBuilder = new StringBuilder();
                String[] splitNames = name.contains(", ") ? name.split(", ") : name.split(" ");
                int nCount = splitNames.length > 4 ? 4 : splitNames.length;
                for (int i = 0; i < nCount; i++) {
                    if (splitNames[i].length() > 0) {
                        firstLettersBuilder.append(splitNames[i], 0, splitNames[i].offsetByCodePoints(0, 1));
                    }
                }
                return firstLettersBuilder.toString();
            } else {
                return name.substring(0, name.offsetByCodePoints(0, 1));
            }
        }
        return "";
    }

    public static int px2dp(Context context, float pxValue) {
        if (context == null) {
            context = MainApplication.getContext();
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Rounds by adding 0.5 before truncating: 10 dp at density 2.625 is 26.25, which becomes 26.
     * 0.3 dp at density 2 is 0.6 + 0.5 = 1.1, which becomes 1. A null context falls back to the
     * application context.
     */
    public static int dp2px(Context context, float dpValue) {
        if (context == null) {
            context = MainApplication.getContext();
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
