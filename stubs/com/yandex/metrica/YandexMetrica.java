// Stand-in for the AppMetrica SDK (an analytics service, not rebuilt): keeps the API key it is activated with,
// logs the events it is given and answers the device id request with an id made once per run.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class YandexMetrica {

    private static final String deviceId = UUID.randomUUID().toString();
    private static YandexMetricaConfig config;

    public static void activate(Context context, YandexMetricaConfig metricaConfig) {
        config = metricaConfig;
        Log.i("AppMetrica", "activated with API key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void requestAppMetricaDeviceID(AppMetricaDeviceIDListener listener) {
        listener.onLoaded(deviceId);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        if (config != null && config.logs) Log.i("AppMetrica", "event: " + eventName + " " + attributes);
    }

    /**
     * Sends nothing, unlike AppMetrica, which flushes buffered events.
     */
    public static void sendEventsBuffer() {
    }
}
