/*
 * Builds the tail of a query string out of "&key=value" pairs taken from AppsFlyer's UID, the
 * static IDs filled in by Application, app resources, package info, session length and the stored
 * offer ID. The caller's deepLink and push strings are appended last, exactly as given. No value
 * is URL-encoded.
 */
package net.fenlanor.kbfszh.builders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.fenlanor.kbfszh.AppDataKeys;
import net.fenlanor.kbfszh.Application;
import net.fenlanor.kbfszh.R;

public class OtherUtmBuilder {

    public static String build(Context context, String deepLink, String push) {
        String amp = "&";
        String underscore = "_";

        // sub_id_7

        String subId7Key = "sub_id_7";
        String af = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        String subId7 = amp + subId7Key + "=" + af;

        // sub_id_8

        String subId8Key = "sub_id_8";
        String gaid = Application.adId;
        // Stays "" until Application's background lookup finishes, which gives "&sub_id_8=".
        String subId8 = amp + subId8Key + "=" + gaid;

        // sub_id_9

        String subId9Key = "sub_id_9";
        String appId = context.getApplicationContext().getPackageName();
        String subId9 = amp + subId9Key + "=" + appId;

        // sub_id_10

        String subId10Key = "sub_id_10";

        //   ver
        String versionName = "0";
        // If the lookup throws, versionName keeps its "0" default.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //   app
        String app = context.getString(R.string.app_number);

        //   title
        String title = context.getString(R.string.app_en_name);

        //   os
        String os = "Android";

        //   session
        long nowDate = new Date().getTime();
        // Needs Application.startTime, set in onCreate. Example: a gap of 125,400 ms becomes 125
        // seconds, because convert truncates.
        long diffTime = Math.abs(nowDate - Application.startTime.getTime());
        long session = TimeUnit.SECONDS.convert(diffTime, TimeUnit.MILLISECONDS);

        // Joins five values with underscores. Example: version 1.2, app 7, title X and session 125
        // give "&sub_id_10=1.2_7_X_Android_125".
        String subId10 = String.format("%s%s=%s%s%s%s%s%s%s%s%s", amp, subId10Key, versionName, underscore, app, underscore, title, underscore, os, underscore, session);

        // sub_id_14

        String subId14Key = "sub_id_14";
        String afToken = context.getString(R.string.af_key);
        String subId14 = amp + subId14Key + "=" + afToken;

        // extra_param_5

        String extraParam5Key = "extra_param_5";
        String postbackKey = context.getString(R.string.am_postapi_key);
        String appMetricaId = context.getString(R.string.am_app_id);
        String metricaId = Application.amDeviceId;
        // Gives "&extra_param_5=" followed by the postback key, the AppMetrica app ID and the
        // device ID, joined with underscores.
        String extraParam5 = String.format("%s%s_%s_%s", amp+extraParam5Key+"=", postbackKey, appMetricaId, metricaId);

        // extra_param_7

        String extraParam7Key = "extra_param_7";
        SharedPreferences sPref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Returns "" when no offer ID is stored, which gives "&extra_param_7=".
        String offerId = sPref.getString(AppDataKeys.OFFER_ID, "");
        String extraParam7 = amp + extraParam7Key + "=" + offerId;

        // keys from sub_id_14 and extra_param_5 are kept out of the log
        Log.d("message", "other utm: " + subId7 + subId8 + subId9 + subId10 + extraParam7 + deepLink + push);

        // The returned string carries every pair, including the two kept out of the log above, in
        // a fixed order.
        return subId7 + subId8 + subId9 + subId10 + subId14 + extraParam5 + extraParam7 + deepLink + push;
    }
}
