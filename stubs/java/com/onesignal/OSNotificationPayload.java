// Stand-in for OneSignal 3's OSNotificationPayload (not served by any registry here): holds the sender's additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
