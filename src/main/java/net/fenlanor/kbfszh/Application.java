/*
 * On startup, records the start time, fetches the advertising ID on a background thread, activates
 * AppMetrica and then requests its device ID. Both IDs land in public static fields that
 * OtherUtmBuilder reads. They stay empty strings until their lookups finish.
 */
package net.fenlanor.kbfszh;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.yandex.metrica.AppMetricaDeviceIDListener;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Date;

public class Application extends MultiDexApplication {

    /**
     * Set only by onLoaded below, whose argument is nullable, so this can become null as well as
     * stay "".
     */
    public static String amDeviceId = "";
    public static String adId = "";
    public static Date startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that OtherUtmBuilder's session length counts from here; it is null until
        // onCreate runs.
        startTime = new Date();

        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // getAdvertisingIdInfo blocks, which is why it runs in doInBackground; on any
                    // exception adId keeps its previous value.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Application.this);
                    adId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.am_api_key)).withLogs().build();
        YandexMetrica.activate(this, config);
        YandexMetrica.enableActivityAutoTracking(this);

        YandexMetrica.requestAppMetricaDeviceID(new AppMetricaDeviceIDListener() {

            @Override
            public void onLoaded(@Nullable final String deviceId) {
                amDeviceId = deviceId;
                Log.d("message", "am id: " + amDeviceId);
            }

            @Override
            public void onError(@NonNull final AppMetricaDeviceIDListener.Reason reason) {

            }
        });
    }
}
