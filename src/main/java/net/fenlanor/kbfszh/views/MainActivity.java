package net.fenlanor.kbfszh.views;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.fenlanor.kbfszh.R;
import net.fenlanor.kbfszh.adapters.TrackAdapter;
import net.fenlanor.kbfszh.builders.OtherUtmBuilder;
import net.fenlanor.kbfszh.controllers.FirstOpenController;
import net.fenlanor.kbfszh.views.playable.OfferActivity;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private Timer timer;
    private String pushExtra;
    SharedPreferences preferences;
    private boolean active = true;

    private class MyWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && !webView.getUrl().contains(getString(R.string.wrap_link)) && !webView.getUrl().contains("blablabla")) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("where", "main");
                data.put("error", error.toString());
                data.put("request", request.toString());
                TrackAdapter.Track(MainActivity.this, "wverror", data);
                loadOffer(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null && outState != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null && savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        preferences = getSharedPreferences("data", MODE_PRIVATE);
        pushExtra = getIntent().getStringExtra("push");
        if (pushExtra == null) {
            pushExtra = "";
        }
        if (savedInstanceState == null && active) {
            if (preferences.getString("first", "").equals("")) {
                FirstOpenController firstOpenController = new FirstOpenController(this, utm -> {
                    runOnUiThread(() -> {
                        preferences.edit().putString("first", "completed").apply();
                        String other = OtherUtmBuilder.build(this, deepLinkParse(), pushExtra);
                        if (!OfferActivity.active) {
                            webView.loadUrl(getString(R.string.track_link) + utm + other);
                        }
                        timer = new Timer();
                        UrlCheckTimerTask timerTask = new UrlCheckTimerTask();
                        timer.schedule(timerTask, 50, 50);
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("url", getString(R.string.track_link) + utm + other);
                        TrackAdapter.Track(this, "wvclick", data);
                    });
                });
                AppsFlyerLib.getInstance().registerConversionListener(this, firstOpenController.appsFlyerConversionListener);
                AppLinkData.fetchDeferredAppLinkData(this, firstOpenController.facebookDeferredAppLinkListener);
                AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.af_key));
                FacebookSdk.sdkInitialize(this);
            } else {
                AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.af_key));
                FacebookSdk.sdkInitialize(this);
                if (!pushExtra.equals("")) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("data", pushExtra);
                    TrackAdapter.Track(this, "push", data);
                }
                String utm = preferences.getString("utm", "");
                String other = OtherUtmBuilder.build(this, deepLinkParse(), pushExtra);
                webView.loadUrl(getString(R.string.track_link) + utm + other);
                timer = new Timer();
                UrlCheckTimerTask timerTask = new UrlCheckTimerTask();
                timer.schedule(timerTask, 50, 50);
                HashMap<String, Object> data = new HashMap<>();
                data.put("url", getString(R.string.track_link) + utm + other);
                TrackAdapter.Track(this, "wvclick", data);
            }
        }
    }

    // offer
    private void loadOffer(boolean isCon) {
        if (active) {
            active = false;
            Log.d("message", "load simple");
            Intent intent = new Intent(this, OfferActivity.class);
            String url = preferences.getString("link", "");
            String other = OtherUtmBuilder.build(this, deepLinkParse(), pushExtra);
            // offer URL
            if (url.equals("")) {
                intent.putExtra("url", getString(R.string.reserve_link));
            } else {
                intent.putExtra("url", url);
            }
            // click_id
            String lastClickId = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
            if (!isCon) {
                intent.putExtra("clickId", "nocon" + lastClickId);
            } else {
                intent.putExtra("clickId", "wrap" + lastClickId);
            }
            // postdata
            intent.putExtra("params", pushExtra + deepLinkParse());
            startActivity(intent);
            finish();
        }
    }

    private void loadOffer(String url, String clickId, String postData) {
        if (active) {
            active = false;
            Log.d("message", "load full");
            Intent intent = new Intent(this, OfferActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("clickId", clickId);
            intent.putExtra("params", postData);
            startActivity(intent);
            finish();
        }
    }

    private void loadWrapper() {
        if (active) {
            active = false;
            startActivity(new Intent(this, OfferActivity.class));
            finish();
        }
    }

    private String deepLinkParse() {
        String deeplink = "";
        Intent intent = getIntent();
        try {
            Uri data = intent.getData();
            if (data != null && !data.toString().equals("")) {
                deeplink = "&" + data.toString().split("\\?")[1];
                HashMap<String, Object> datalog = new HashMap<>();
                datalog.put("data", deeplink);
                TrackAdapter.Track(this, "deeplink", datalog);
            }
        } catch (Exception ignore) {
        }
        return deeplink;
    }

    // TimerTask
    class UrlCheckTimerTask extends TimerTask {
        @Override
        public void run() {
            if (active) {
                runOnUiThread(() -> {
                    try {
                        if (webView.getUrl().contains(getString(R.string.wrap_link))) {
                            String offer = preferences.getString("link", "");
                            Log.d("message", "wrap offer: " + offer);
                            if (offer.equals("")) {
                                loadWrapper();
                            } else {
                                loadOffer(true);
                            }
                        } else {
                            if (webView.getUrl().contains("blablabla")) {
                                // the URL carries the offer link between [[[ and ]]] plus app_click_id, app_change_link and app_offer_id parameters
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("url", webView.getUrl());
                                TrackAdapter.Track(MainActivity.this, "wvbla", data);
                                String link = Parser.parseUrl(webView.getUrl());
                                boolean mustChange = Parser.parseChangeUrl(webView.getUrl());
                                String clickId = Parser.parseClickId(webView.getUrl());
                                String id = Parser.parseOfferId(webView.getUrl());
                                Log.d("message", "offerid: " + id);

                                // mustChangeLink
                                if (mustChange) {
                                    preferences.edit().putString("id", id).apply();
                                    preferences.edit().putString("link", link).apply();
                                    Log.d("message", "saved offer: " + link);
                                    HashMap<String, Object> data2 = new HashMap<>();
                                    data2.put("url", link);
                                    TrackAdapter.Track(MainActivity.this, "wvchange", data2);
                                }

                                // link
                                String tempLink = preferences.getString("link", "");
                                if (tempLink.equals("")) {
                                    preferences.edit().putString("link", link).apply();
                                    Log.d("message", "saved offer link: " + link);
                                }

                                // id
                                String tempid = preferences.getString("id", "");
                                if (tempid.equals("")) {
                                    preferences.edit().putString("id", id).apply();
                                    Log.d("message", "saved offer id: " + id);
                                }

                                // load
                                String tmpLink = preferences.getString("link", "");
                                loadOffer(tmpLink, clickId, pushExtra + deepLinkParse());
                            }
                        }
                    } catch (Exception e) {
                        loadOffer(false);
                    }
                });
            }
        }
    }

    private static class Parser {
        private static String parseOfferId(String url) {
            String id = "";
            try {
                url = url.split("&app_offer_id=")[1];
                id = url.split("&")[0];
            } catch (Exception ignore) {
            }
            return id;
        }

        private static String parseUrl(String url) {
            String tempLink = url.substring(url.indexOf("[[[") + 3);
            return tempLink.substring(0, tempLink.length() - 3);
        }

        private static boolean parseChangeUrl(String url) {
            try {
                char flag = url.charAt(url.indexOf("app_change_link=") + 16);
                if (flag == '1') {
                    return true;
                }
            } catch (Exception ignore) {
            }
            return false;
        }

        private static String parseClickId(String url) {
            url = url.substring(url.indexOf("app_click_id=") + 13);
            return url.split("&", 2)[0];
        }
    }

}
