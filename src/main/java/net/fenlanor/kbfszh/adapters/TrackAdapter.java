/*
 * Sends each named event to both AppMetrica and AppsFlyer, usually at most once per process. A
 * static map in Events records the names already sent, and both Track overloads skip any name
 * found there. WV_ERROR and SHARE are never added to the map, so they can repeat. The two-argument
 * form builds its own params holding only a formatted "time" value.
 */
package net.fenlanor.kbfszh.adapters;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrackAdapter {

    public static class Events {
        public static final String WV_ERROR = "wverror";
        public static final String WV_CLICK = "wvclick";
        public static final String WV_CHANGE = "wvchange";
        public static final String WV_BLA = "wvbla";
        public static final String SHARE = "share";
        public static final String DEEPLINK = "deeplink";
        public static final String AF_DATA = "afdata";
        public static final String AF_ERROR = "aferror";
        public static final String UTM = "utm";
        public static final String WV_OFFER = "wvoffer";
        public static final String PUSH = "push";
        public static final String FB_FETCH = "fbfetch";
        public static final String FIRST_WV = "firstwv";
        public static final String AGAIN_WV = "againwv";
        public static final String FIRST_WRAP = "firstwrap";
        public static final String AGAIN_WRAP = "againwrap";

        public static final String FEEDBACK = "feedback";

        /**
         * Only the keys matter, and every stored value is true. The map lasts as long as the
         * process, so the once-only rule resets on restart. It is a plain HashMap with no locking.
         */
        private static Map<String, Boolean> sended = new HashMap<>();
    }

    public static void Track(Context context, String eventName, Map<String, Object> params) {
        if (!Events.sended.containsKey(eventName)) {
            YandexMetrica.reportEvent(eventName, params);
            // Flushes AppMetrica's buffer right away instead of waiting for its batched send.
            YandexMetrica.sendEventsBuffer();
            AppsFlyerLib.getInstance().trackEvent(context, eventName, params);
            // Example: the first Track(ctx, "utm", p) sends the event and stores "utm", so a
            // second call is dropped, whereas every "share" call is sent.
            if (!eventName.equals(Events.WV_ERROR) && !eventName.equals(Events.SHARE)) Events.sended.put(eventName, true);

            Log.d("message", "logged: " + eventName);
        }
    }

    public static void Track(Context context, String eventName) {
        if (!Events.sended.containsKey(eventName)) {
            Map<String, Object> params = new HashMap<>();
            // Uses the default locale and time zone, giving values shaped like year/month/day
            // hour:minute:second.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String date = formatter.format(new Date());
            params.put("time", date);
            YandexMetrica.reportEvent(eventName, params);
            YandexMetrica.sendEventsBuffer();
            AppsFlyerLib.getInstance().trackEvent(context, eventName, params);
            if (!eventName.equals(Events.WV_ERROR) && !eventName.equals(Events.SHARE)) Events.sended.put(eventName, true);

            Log.d("message", "logged: " + eventName);
        }
    }
}
