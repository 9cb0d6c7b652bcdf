// Stand-in for OneSignal 3's OSNotification (not served by any registry here): holds the notification's payload.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
