// Stand-in for the AppMetrica SDK's device id listener.
package com.yandex.metrica;

public interface AppMetricaDeviceIDListener {

    enum Reason { UNKNOWN, NETWORK, INVALID_RESPONSE }

    void onLoaded(String deviceId);

    void onError(Reason reason);
}
