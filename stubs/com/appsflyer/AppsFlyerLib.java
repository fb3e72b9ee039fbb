// Stand-in for com.appsflyer.AppsFlyerLib (af-android-sdk): attribution and event SDK. No network:
// calls are logged, the conversion listener is kept but never called, and the AppsFlyer id is made
// once on this device and kept in the app's preferences.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private String oneLinkId;
    private String customerUserId;
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionDataListener, Context context) {
        this.devKey = key;
        if (conversionDataListener != null) {
            this.conversionListener = conversionDataListener;
        }
        return this;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener conversionDataListener) {
        this.conversionListener = conversionDataListener;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        this.oneLinkId = oneLinkId;
    }

    /** Not in the real SDK: lets the LinkGenerator stand-in read the id set by setAppInviteOneLink. */
    public String getAppInviteOneLink() {
        return oneLinkId;
    }

    public void setCustomerUserId(String id) {
        this.customerUserId = id;
    }

    public void sendPushNotificationData(Activity activity) {
        Log.d(TAG, "sendPushNotificationData " + activity);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d(TAG, "updateServerUninstallToken " + token);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + (eventValues != null ? " " + eventValues : ""));
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
