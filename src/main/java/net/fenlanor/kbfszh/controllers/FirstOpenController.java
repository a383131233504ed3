/*
 * Gathers install attribution from AppsFlyer conversion callbacks and from Facebook's deferred app
 * link, and merges both into one query string. Each source sets its own handled flag and then
 * calls dataFetched. Only when both flags are true does dataFetched reset the "data" preferences,
 * store the merged string under UTM, report it and pass it to the callback. The sources may report
 * in either order, and the flags are plain fields with no locking.
 */
package net.fenlanor.kbfszh.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.facebook.applinks.AppLinkData;

import java.util.HashMap;
import java.util.Map;

import net.fenlanor.kbfszh.AppDataKeys;
import net.fenlanor.kbfszh.adapters.TrackAdapter;

public class FirstOpenController {

    /**
     * Receives the merged string, which always begins with "?a=b".
     */
    public interface FirstOpenHandled {
        void firstOpenHandledCallback(String utm);
    }

    private Context context;
    private FirstOpenHandled callback;

    public FirstOpenController(Context context, FirstOpenHandled callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each stays "" if its source fails or sends nothing usable, so the result can be just "?a=b".
     */
    private String appsFlyerUtm = "";
    private String facebookUtm = "";
    private boolean appsFlyerHandled = false;
    private boolean facebookHandled = false;

    /**
     * Any of the four callbacks marks AppsFlyer as handled, but only onInstallConversionDataLoaded
     * adds pairs. Both failure callbacks report AF_ERROR, which TrackAdapter sends at most once
     * per process.
     */
    public AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            Log.d("message", "af install attribution: " + conversionData.toString());

            Map<String, Object> params = new HashMap<>();
            params.put("data", conversionData.toString());
            TrackAdapter.Track(context, TrackAdapter.Events.AF_DATA, params);

            makeAppsFlyerUtm(conversionData);
            appsFlyerHandled();
        }
        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Log.d("message", "af error: " + errorMessage);
            Map<String, Object> params = new HashMap<>();
            params.put("data", errorMessage);
            TrackAdapter.Track(context, TrackAdapter.Events.AF_ERROR, params);

            appsFlyerHandled();
        }
        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            Log.d("message", "af open attribution: " + conversionData.toString());

            appsFlyerHandled();
        }
        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("message", "af error: " + errorMessage);
            Map<String, Object> params = new HashMap<>();
            params.put("data", errorMessage);
            TrackAdapter.Track(context, TrackAdapter.Events.AF_ERROR, params);

            appsFlyerHandled();
        }
    };

    public AppLinkData.CompletionHandler facebookDeferredAppLinkListener = new AppLinkData.CompletionHandler() {
        @Override
        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
            // A null result means no deferred link. FB_FETCH is reported with "null", facebookUtm
            // stays empty, and the source is still marked handled so the merge can go ahead.
            if (appLinkData == null) {
                Map<String, Object> params = new HashMap<>();
                params.put("data", "null");
                TrackAdapter.Track(context, TrackAdapter.Events.FB_FETCH, params);
                Log.d("message", "fb dl: null");
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("data", appLinkData.getTargetUri().toString());
                TrackAdapter.Track(context, TrackAdapter.Events.FB_FETCH, params);
                Log.d("message", "fb dl: " + appLinkData.getTargetUri().toString());

                makeFacebookUtm(appLinkData.getTargetUri().toString());
            }

            facebookDeferredAppLinkHandled();
        }
    };

    /**
     * Appends to the existing field in a fixed order, so a key can appear twice. Example: data
     * holding both campaign_id and af_c_id yields two ad_campaign_id pairs.
     */
    private void makeAppsFlyerUtm(Map<String, String> conversionData) {
        if (conversionData.containsKey("campaign_id")) appsFlyerUtm = appsFlyerUtm + "&ad_campaign_id=" + conversionData.get("campaign_id");
        if (conversionData.containsKey("adgroup_id")) appsFlyerUtm = appsFlyerUtm + "&creative_id=" + conversionData.get("adgroup_id");
        if (conversionData.containsKey("adgroup_id")) appsFlyerUtm = appsFlyerUtm + "&sub_id_3=" + conversionData.get("adgroup_id");
        if (conversionData.containsKey("media_source")) appsFlyerUtm = appsFlyerUtm + "&sub_id_6=" + conversionData.get("media_source");

        if (conversionData.containsKey("af_c_id")) appsFlyerUtm = appsFlyerUtm + "&ad_campaign_id=" + conversionData.get("af_c_id");
        if (conversionData.containsKey("af_ad_id")) appsFlyerUtm = appsFlyerUtm + "&creative_id=" + conversionData.get("af_ad_id");
        if (conversionData.containsKey("af_ad_id")) appsFlyerUtm = appsFlyerUtm + "&sub_id_3=" + conversionData.get("af_ad_id");
        // The literal "null" is skipped for sub_id_4 but not in the split below.
        if (conversionData.containsKey("campaign") && !conversionData.get("campaign").equals("null")) appsFlyerUtm = appsFlyerUtm + "&sub_id_4=" + conversionData.get("campaign");
        if (conversionData.containsKey("c") && !conversionData.get("c").equals("null")) appsFlyerUtm = appsFlyerUtm + "&sub_id_4=" + conversionData.get("c");
        if (conversionData.containsKey("af_prt")) appsFlyerUtm = appsFlyerUtm + "&sub_id_5=" + conversionData.get("af_prt");
        if (conversionData.containsKey("pid")) appsFlyerUtm = appsFlyerUtm + "&sub_id_6=" + conversionData.get("pid");

        if (conversionData.containsKey("af_sub1")) appsFlyerUtm = appsFlyerUtm + "&sub_id_11=" + conversionData.get("af_sub1");
        if (conversionData.containsKey("af_sub2")) appsFlyerUtm = appsFlyerUtm + "&sub_id_12=" + conversionData.get("af_sub2");
        if (conversionData.containsKey("af_sub3")) appsFlyerUtm = appsFlyerUtm + "&sub_id_13=" + conversionData.get("af_sub3");

        // Only an af_status containing "Organic" is added, as a further sub_id_6.
        if (conversionData.containsKey("af_status") && conversionData.get("af_status").contains("Organic")) appsFlyerUtm = appsFlyerUtm + "&sub_id_6=" + conversionData.get("af_status");

        // When both "campaign" and "c" exist, "c" wins because it is split last. Example:
        // "abc_12_x" gives sub_id_1=abc, sub_id_2=12 and extra_param_6=x; any parts after the
        // third are dropped.
        String[] utmC = null;
        if (conversionData.containsKey("campaign")) utmC = conversionData.get("campaign").split("_");
        if (conversionData.containsKey("c")) utmC = conversionData.get("c").split("_");
        if (utmC != null) {
            if (utmC.length >= 1) appsFlyerUtm = appsFlyerUtm + "&sub_id_1=" + utmC[0];
            if (utmC.length >= 2) appsFlyerUtm = appsFlyerUtm + "&sub_id_2=" + utmC[1];
            if (utmC.length >= 3) appsFlyerUtm = appsFlyerUtm + "&extra_param_6=" + utmC[2];
        }

        Log.d("message", "af utm: " + appsFlyerUtm);
    }

    private void appsFlyerHandled() {
        appsFlyerHandled = true;
        dataFetched();
    }

    private void makeFacebookUtm(String link) {
        String[] parts = link.split("\\?");
        // links without a query part leave the utm empty
        if (parts.length > 1) facebookUtm = "&" + parts[1];
        Log.d("message", "fb utm: " + facebookUtm);
    }

    private void facebookDeferredAppLinkHandled() {
        facebookHandled = true;
        dataFetched();
    }

    /**
     * Runs after every report, so a later one, such as onAppOpenAttribution arriving after the
     * install data, runs this block again and calls the callback again with the same string.
     */
    private void dataFetched() {
        if (facebookHandled && appsFlyerHandled) {
            SharedPreferences sPref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            // Removes every key in "data", including OFFER_ID. The two apply calls are applied in
            // order, so the UTM value written next survives the clear.
            sPref.edit().clear().apply();

            // Example: facebookUtm "&x=1" and appsFlyerUtm "&sub_id_6=Organic" give
            // "?a=b&x=1&sub_id_6=Organic".
            String fullLink = "?a=b" + facebookUtm + appsFlyerUtm;
            sPref.edit().putString(AppDataKeys.UTM, fullLink).apply();

            Map<String, Object> params = new HashMap<>();
            params.put("data", fullLink);
            TrackAdapter.Track(context, TrackAdapter.Events.UTM, params);

            Log.d("message", "full utm: " + fullLink);
            callback.firstOpenHandledCallback(fullLink);
        }
    }
}
