// Stand-in for the OneSignal push SDK, which does not resolve here: it keeps the handler the app
// registers, and notificationTapped plays the push service's part when a user taps a notification.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void notificationTapped(JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification.payload.additionalData = additionalData;
        openedHandler.notificationOpened(result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * This stub only stores the handler, unlike OneSignal's init, which also starts the SDK
         * and registers the device for push.
         */
        public void init() {
            openedHandler = handler;
        }
    }
}
