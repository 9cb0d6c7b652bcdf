// Stand-in for OneSignal 3's OneSignal (not served by any registry here): init only keeps the opened-handler; push never arrives by itself.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    private static NotificationOpenedHandler notificationOpenedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Test hook: the handler given to the latest init(), for a test to call as if a notification were tapped. */
    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return notificationOpenedHandler;
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {

        void notificationOpened(OSNotificationOpenResult result);
    }

    public static final class Builder {

        private NotificationOpenedHandler openedHandler;

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            // The option is ignored here, unlike OneSignal, where it sets how a notification that
            // arrives while the app is open is shown.
            return this;
        }

        public void init() {
            notificationOpenedHandler = openedHandler;
        }
    }
}
