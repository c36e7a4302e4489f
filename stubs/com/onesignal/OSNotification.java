// Stand-in for OneSignal 3.x's OSNotification: a push as it reached the device.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
    public boolean shown;
    public int androidNotificationId;
}
