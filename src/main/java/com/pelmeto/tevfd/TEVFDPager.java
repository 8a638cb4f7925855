/*
 * Starts OneSignal push handling when the application process starts, and turns a tapped
 * notification into a CallActivity launch. The notification's additional data supplies the
 * station, timestamp and filename, which are packed into the same extras RecordingsFragment uses.
 */
package com.pelmeto.tevfd;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class TEVFDPager extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenHandler())
                .init();
    }

    class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            JSONObject data = result.notification.payload.additionalData;
            // A notification sent without additional data names no call to open.
            if (data == null) {
                return;
            }
            // optString returns an empty string for a missing key, so a missing filename leaves
            // the bare base url.
            String stationName = data.optString("stationName");
            String timestamp = data.optString("timestamp");
            String filename = data.optString("filename");
            String url = getString(R.string.callResourceUrl) + filename;

            Log.d("APP", "Notification clicked");

            Intent intent = new Intent(getApplicationContext(), CallActivity.class);
            intent.putExtra("stationName", stationName);
            intent.putExtra("time", timestamp);
            intent.putExtra("url", url);
            // NEW_TASK is required because the start comes from the application context rather
            // than from an activity. REORDER_TO_FRONT brings an existing CallActivity forward
            // instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
}
