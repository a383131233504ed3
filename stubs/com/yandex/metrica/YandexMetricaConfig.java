// Stand-in for the AppMetrica SDK's configuration: the API key and the log switch.
package com.yandex.metrica;

public class YandexMetricaConfig {

    final String apiKey;
    final boolean logs;

    private YandexMetricaConfig(String apiKey, boolean logs) {
        this.apiKey = apiKey;
        this.logs = logs;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {

        private final String apiKey;
        private boolean logs;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey, logs);
        }
    }
}
