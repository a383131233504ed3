// Stand-in for the AppsFlyer SDK (an ad-attribution service, not rebuilt): answers the conversion listener with
// the install's conversion data set here (none set: an organic install) and logs the events it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static Map<String, String> conversionData;

    private final String uid = UUID.randomUUID().toString();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public static void setConversionData(Map<String, String> data) {
        conversionData = data;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.listener = listener;
    }

    public void startTracking(Application application, String devKey) {
        final AppsFlyerConversionListener answered = listener;
        listener = null;
        if (answered == null) return;
        final Map<String, String> data = new HashMap<>();
        if (conversionData == null) {
            data.put("af_status", "Organic");
        } else {
            data.putAll(conversionData);
        }
        new Handler(Looper.getMainLooper()).post(() -> answered.onInstallConversionDataLoaded(data));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", "event: " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}
