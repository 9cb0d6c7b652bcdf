// Stand-in for OneSignal 3's OSNotificationOpenResult (not served by any registry here): holds the tapped notification.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
