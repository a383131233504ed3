/*
 * Shows an offer page in a WebView, or acts as the wrapper with no page loaded when it is started
 * without a "url" extra. With a url, onCreate posts the click id and params to it as a form body,
 * tracks a WV_OFFER event carrying the url, and then tracks the first or a repeat offer view
 * through trackFirst. Without a url it sets the wrapper flag, which later decides whether the
 * options menu gets its feedback item. A failed main-frame load opens ErrorActivity, and the
 * static active flag is true between onStart and onStop.
 */
package net.fenlanor.kbfszh.views.playable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import net.fenlanor.kbfszh.AppDataKeys;
import net.fenlanor.kbfszh.R;
import net.fenlanor.kbfszh.adapters.TrackAdapter;
import net.fenlanor.kbfszh.views.other.ErrorActivity;
import net.fenlanor.kbfszh.views.other.HelpActivity;

public class OfferActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance: whichever OfferActivity last passed onStart or
     * onStop decides its value.
     */
    public static boolean active = false;

    private boolean wrapper;

    /**
     * Keeps link navigation inside this WebView and sends page-level load failures to the error
     * screen.
     */
    private class MyWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps clicked links in this WebView instead
            // of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failure of the page itself counts; a failed image or script (isForMainFrame
            // false) is ignored, as ScreensTest checks.
            if (request.isForMainFrame()) {
                Log.d("message", "offer error: " + error);
                startActivity(new Intent(OfferActivity.this, ErrorActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            // postdata
            String postData = "click_id=" + getIntent().getStringExtra("clickId") + getIntent().getStringExtra("params");
            Log.d("message", "offer: " + url + " post: " + postData);
            // getBytes() with no argument encodes in the platform's default charset.
            webView.postUrl(url, postData.getBytes());
            HashMap<String, Object> data = new HashMap<>();
            data.put("url", url);
            TrackAdapter.Track(this, TrackAdapter.Events.WV_OFFER, data);
            trackFirst(preferences, AppDataKeys.FIRST_OFFER, TrackAdapter.Events.FIRST_WV, TrackAdapter.Events.AGAIN_WV);
        } else {
            // the wrapper: the app's own content is a blank placeholder
            wrapper = true;
            Log.d("message", "wrapper");
            trackFirst(preferences, AppDataKeys.FIRST_GAME, TrackAdapter.Events.FIRST_WRAP, TrackAdapter.Events.AGAIN_WRAP);
        }
    }

    /**
     * The first call for a key stores "completed" under it and tracks the first event; every later
     * call tracks the again event, including calls in later runs, because the preference persists.
     * An empty stored value counts as never seen.
     */
    private void trackFirst(SharedPreferences preferences, String key, String first, String again) {
        if (preferences.getString(key, "").equals("")) {
            preferences.edit().putString(key, "completed").apply();
            TrackAdapter.Track(this, first);
        } else {
            TrackAdapter.Track(this, again);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the wrapper gets the item; the offer screen's menu stays empty, though this method
        // still returns true.
        if (wrapper) {
            menu.add("Отправить сообщение");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens HelpActivity, since the wrapper's single item is the only one
        // ever added.
        startActivity(new Intent(this, HelpActivity.class));
        return true;
    }
}
