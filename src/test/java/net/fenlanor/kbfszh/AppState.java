package net.fenlanor.kbfszh;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLog;

import net.fenlanor.kbfszh.adapters.TrackAdapter;
import net.fenlanor.kbfszh.views.playable.OfferActivity;

/** Resets the statics that outlive a test in one Robolectric sandbox, fails a page load and reads the app's own log. */
public class AppState {

    public static void reset() throws Exception {
        Field sended = TrackAdapter.Events.class.getDeclaredField("sended");
        sended.setAccessible(true);
        ((Map<?, ?>) sended.get(null)).clear();
        OfferActivity.active = false;
        AppsFlyerLib.setConversionData(null);
        AppLinkData.setDeferredLink(null);
    }

    // a page (or, if not mainFrame, one of its images or scripts) that fails to load, as the WebView reports it to its client
    public static void failLoad(WebView webView, boolean mainFrame) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : "request");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "no connection"; }
        });
    }

    public static List<String> log() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("message")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
