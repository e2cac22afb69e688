package com.sytevia.onmail.deeplink;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sytevia.onmail.helper.EdoAppHelper;
import com.sytevia.onmail.helper.EdoLog;
import com.sytevia.onmail.rctpackage.RCTManager;

import java.net.URLEncoder;
import java.util.List;

public class DeepLinkManager {

    public static final String ONMAIL_SCHEME = "onmail";
    public static final String COMPOSE_SCHEME = "mailto";
    public static final String DEEPLINK_CATEGORY_EMAIL = "email";

    public DeepLinkManager() {
    }

    public static String createDeepLinkForEmail(String mailMessageId, String accountId) {
        try {
            // URL-encoding stops slashes or spaces in the id from splitting the path; for example,
            // "a/b" becomes "a%2Fb". If encoding throws, the raw id is used instead.
            mailMessageId = URLEncoder.encode(mailMessageId, "UTF-8");
        }catch (Exception ex) {
            EdoLog.e("DeepLink", "createDeepLinkForEmail msgId = %s", mailMessageId);
        }
        return String.format("%s://%s/%s/%s", ONMAIL_SCHEME, DEEPLINK_CATEGORY_EMAIL, mailMessageId, accountId);
    }

    /**
     * Returns true only when the link is accepted and the action is queued. The queued call runs
     * later, so true does not mean RCTManager has handled it yet.
     */
    public static boolean processDeepLink(Context context, final Uri deepLink, final Bundle extra) {

        if (deepLink == null) {
            return false;
        }

        boolean handled = false;
        String scheme = deepLink.getScheme();
        if (ONMAIL_SCHEME.equalsIgnoreCase(scheme)) {
            String category = deepLink.getHost();
            List<String> uriData = deepLink.getPathSegments();
            // Scheme and host match ignoring case, but the action string must match exactly.
            if (DEEPLINK_CATEGORY_EMAIL.equalsIgnoreCase(category)
                    && uriData.size() == 2) {
                String action = uriData.get(1);
                if ("com.sytevia.onmail.action.VIEW_MESSAGE".equals(action)) {
                    // hand the action to the React Native side after a short delay
                    EdoAppHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RCTManager.handleNotificationAction(extra, action);
                        }
                    }, 5);

                    handled = true;
                }
            }
        }
        return handled;
    }
}
