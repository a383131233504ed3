/*
 * Tests MainActivity's path from opening, through building or reusing utm and loading the tracking
 * link, to the offer screen it starts. open builds the screen and idles the main looper. openAgain
 * first marks the first run completed and saves a utm, so the later-open path runs. The tracker's
 * answer is simulated by loading a URL into the WebView and waiting for the activity to start
 * another screen, and failLoad reports an error to the WebView's client.
 */
package net.fenlanor.kbfszh.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.fenlanor.kbfszh.AppState;
import net.fenlanor.kbfszh.R;
import net.fenlanor.kbfszh.views.playable.OfferActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each tracking link loaded begins with this, followed directly by the utm.
     */
    private static final String TRACK = "http://localhost:8080/track";
    /**
     * The three %s fill, in order, the app_change_link flag, app_offer_id and the offer link
     * inside [[[ ]]].
     */
    private static final String ANSWER = "http://localhost:8080/blablabla?app_click_id=c1&app_change_link=%s&app_offer_id=%s&link=[[[%s]]]";

    private SharedPreferences data;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private MainActivity openAgain(Intent intent) {
        // With "first" set to "completed" and a utm saved, MainActivity skips building utm and
        // loads its tracking link from this one.
        data.edit().putString("first", "completed").putString("utm", "?a=b&sub_id_1=x").apply();
        return open(intent);
    }

    private static String loaded(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    // the tracker answers by changing the WebView's URL; the check runs every 50 ms
    private static Intent answer(MainActivity main, String url) throws InterruptedException {
        ((WebView) main.findViewById(R.id.webView)).loadUrl(url);
        // Tries up to 40 times at 60 ms, about 2.4 s. peek leaves the intent in place, so
        // getNextStartedActivity below can still return it, or return null on timeout.
        for (int i = 0; i < 40 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent failLoad(MainActivity main, boolean mainFrame) {
        AppState.failLoad(main.findViewById(R.id.webView), mainFrame);
        // Gives null when the error started no screen.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void firstOpenBuildsUtmAndLoadsTrackingLink() {
        AppsFlyerLib.setConversionData(Collections.singletonMap("campaign", "cmp_grp_x"));
        AppLinkData.setDeferredLink(Uri.parse("http://fb.test/app?fb=1"));
        MainActivity main = open(new Intent());

        // Worked: the Facebook query fb=1 comes right after "?a=b", then the campaign "cmp_grp_x"
        // as sub_id_4, split into cmp, grp and x. This string is saved and also placed right after
        // TRACK in the loaded link.
        String utm = "?a=b&fb=1&sub_id_4=cmp_grp_x&sub_id_1=cmp&sub_id_2=grp&extra_param_6=x";
        assertEquals(utm, data.getString("utm", ""));
        assertEquals("completed", data.getString("first", ""));
        assertTrue(loaded(main).startsWith(TRACK + utm + "&sub_id_7="));
        assertTrue(loaded(main).contains("&sub_id_14=af-key-placeholder&extra_param_5="));
        assertTrue(AppState.log().containsAll(Arrays.asList("logged: afdata", "logged: fbfetch", "logged: utm", "logged: wvclick")));
    }

    @Test
    public void laterOpenReusesUtmAndAppendsPush() {
        MainActivity main = openAgain(new Intent().putExtra("push", "p1"));

        assertTrue(loaded(main).startsWith(TRACK + "?a=b&sub_id_1=x&sub_id_7="));
        // The push payload p1 ends the link as extra_param_7, and no utm event is logged because
        // the saved utm was reused.
        assertTrue(loaded(main).endsWith("&extra_param_7=p1"));
        assertTrue(AppState.log().contains("logged: push"));
        assertFalse(AppState.log().contains("logged: utm"));
    }

    @Test
    public void deepLinkQueryGoesToTrackingLinkAndOffer() {
        MainActivity main = openAgain(new Intent(Intent.ACTION_VIEW, Uri.parse("kbfszh://open?dl=1")));

        // With no push, extra_param_7 is empty and the deep-link query "&dl=1" is appended. The
        // same query reaches the offer as "params" when the main frame fails.
        assertTrue(loaded(main).endsWith("&extra_param_7=&dl=1"));
        assertTrue(AppState.log().contains("logged: deeplink"));
        assertEquals("&dl=1", failLoad(main, true).getStringExtra("params"));
    }

    @Test
    public void trackerAnswerOpensOfferAndSavesIt() throws Exception {
        MainActivity main = openAgain(new Intent().putExtra("push", "p1"));
        // With flag "0" and no saved link, the answer's link becomes the offer and is saved along
        // with id 77. The intent carries click id c1 from app_click_id and the push p1 as params,
        // and MainActivity finishes.
        Intent offer = answer(main, String.format(ANSWER, "0", "77", "http://localhost:8080/offer"));

        assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("http://localhost:8080/offer", offer.getStringExtra("url"));
        assertEquals("c1", offer.getStringExtra("clickId"));
        assertEquals("p1", offer.getStringExtra("params"));
        assertEquals("http://localhost:8080/offer", data.getString("link", ""));
        assertEquals("77", data.getString("id", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void changeFlagReplacesSavedOfferAndMissingIdIsSaved() throws Exception {
        data.edit().putString("link", "http://localhost:8080/old").apply();
        Intent kept = answer(openAgain(new Intent()), String.format(ANSWER, "0", "77", "http://localhost:8080/new"));
        // With a saved link and flag "0", the saved link is opened, yet the id 77 is still stored
        // because none was saved before.
        assertEquals("http://localhost:8080/old", kept.getStringExtra("url"));
        assertEquals("77", data.getString("id", ""));

        Intent changed = answer(openAgain(new Intent()), String.format(ANSWER, "1", "88", "http://localhost:8080/new"));
        // Flag "1" replaces both the saved link and the saved id.
        assertEquals("http://localhost:8080/new", changed.getStringExtra("url"));
        assertEquals("http://localhost:8080/new", data.getString("link", ""));
        assertEquals("88", data.getString("id", ""));
    }

    @Test
    public void wrapAnswerOpensWrapperOrSavedOffer() throws Exception {
        Intent wrapper = answer(openAgain(new Intent()), "http://localhost:8080/wrap");
        assertEquals(OfferActivity.class.getName(), wrapper.getComponent().getClassName());
        // A "wrap" answer with no saved link opens OfferActivity with no url, which makes it the
        // wrapper.
        assertNull(wrapper.getStringExtra("url"));

        data.edit().putString("link", "http://localhost:8080/saved").apply();
        Intent offer = answer(openAgain(new Intent()), "http://localhost:8080/wrap");
        // With a saved link, the same answer opens that link instead, with a click id starting
        // "wrap".
        assertEquals("http://localhost:8080/saved", offer.getStringExtra("url"));
        assertTrue(offer.getStringExtra("clickId").startsWith("wrap"));
    }

    @Test
    public void recreatedScreenKeepsItsPage() {
        openAgain(new Intent());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        WebView page = screen.get().findViewById(R.id.webView);
        shadowOf(page).pushEntryToHistory(page.getUrl());

        // The recreated screen must show the same URL again rather than load a new tracking link.
        assertEquals(page.getUrl(), loaded(screen.recreate().get()));
    }

    @Test
    public void failedLoadOpensReserveOffer() {
        MainActivity main = openAgain(new Intent());
        // A failed image or script starts nothing.
        assertNull(failLoad(main, false));

        // A main-frame failure tracks wverror and opens the reserve offer with a click id starting
        // "nocon".
        Intent offer = failLoad(main, true);

        assertTrue(AppState.log().contains("logged: wverror"));
        assertEquals("http://localhost:8080/reserve", offer.getStringExtra("url"));
        assertTrue(offer.getStringExtra("clickId").startsWith("nocon"));
    }
}
