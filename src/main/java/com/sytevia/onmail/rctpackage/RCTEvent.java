/*
 * Names shared with the JS side: RCTEvents constants are emitted under their enum names via
 * toString(), and RCTEventParams hold the map keys placed in event payloads.
 */
package com.sytevia.onmail.rctpackage;

public class RCTEvent {
    public enum RCTEvents {
        AppClosed,
        SetEnvironment,
        ViewWillShow,
        ViewDidShow,
        DarkModeOn,
        PushToken,
        NewMessageNotification,
        TapNotification,
        MarkDone,
        MarkAsRead,
        BlockSender,
        MarkAsSpam,
        MarkAsSplit,
        MoveToTrash,
        AcceptContact,
        BlockContact,
        OpenUrl,
        Foldable
    }

    /**
     * The key sent is value, not the constant name; CurrentScreen, for example, is sent as
     * "screen".
     */
    public enum RCTEventParams{
        Environment("environment"),
        IsInitialLaunch("isInitialLaunch"),
        EdisonToken("edisonToken"),
        CurrentScreen("screen"),
        isDarkModeOn("isDarkModeOn"),
        AppVersion("appVersion"),
        PushTokenInfo("PushTokenInfo"),
        NotificationUserInfo("NotificationUserInfo"),
        OpenUrlInfo("url");
        private final String value;

        RCTEventParams(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
