// Stand-in for OneSignal 3.x's OSNotificationOpenResult: a push the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
