/*
 * Robolectric tests of app-wide behaviour: Application start-up, LauncherActivity handing on a
 * push, the silent push receiver, TrackAdapter's once-per-run rule and the parameter string from
 * OtherUtmBuilder. Each test first clears statics with AppState.reset, so events sent by an
 * earlier test in the same sandbox don't count as already sent. Results are read from the
 * "message" and "AppMetrica" log tags.
 */
package net.fenlanor.kbfszh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import net.fenlanor.kbfszh.adapters.TrackAdapter;
import net.fenlanor.kbfszh.builders.OtherUtmBuilder;
import net.fenlanor.kbfszh.views.MainActivity;
import net.fenlanor.kbfszh.views.other.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void startUpFetchesIdsAndActivatesAppMetrica() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The three statics are cleared so that the asserts below can only pass if this onCreate
        // set them.
        Application.adId = "";
        Application.amDeviceId = "";
        Application.startTime = null;
        app.onCreate();

        assertNotNull(Application.startTime);
        assertFalse(Application.amDeviceId.isEmpty());
        // The advertising id arrives later; the loop polls up to 100 times at 20 ms, about two
        // seconds, before asserting.
        for (int i = 0; i < 100 && Application.adId.isEmpty(); i++) Thread.sleep(20);
        assertFalse(Application.adId.isEmpty());
        // Asserts that the first line logged under the AppMetrica tag ends with the am_api_key
        // string resource.
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").get(0).msg.endsWith(app.getString(R.string.am_api_key)));
    }

    @Test
    public void launcherHandsPushPayloadToMain() {
        // The payload sits under ".extra.payload" in the push-open action; the launcher must pass
        // it to MainActivity as the "push" extra and finish itself.
        Intent push = new Intent("com.yandex.metrica.push.action.OPEN").putExtra(".extra.payload", "p1");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, push).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("push"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void silentPushIsLogged() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("net.fenlanor.kbfszh.action.ymp.SILENT_PUSH_RECEIVE").putExtra(".extra.payload", "s1"));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppState.log().contains("silent push: s1"));
    }

    @Test
    public void eventsAreSentOncePerRunButErrorsAndSharesEveryTime() {
        Context context = RuntimeEnvironment.getApplication();
        // The two feedback calls carry different data but are logged once, so the once-per-run
        // rule goes by event name. firstwv behaves the same way, while wverror and share are
        // logged on every call.
        TrackAdapter.Track(context, "feedback", new HashMap<>(Collections.singletonMap("email", "a@b")));
        TrackAdapter.Track(context, "feedback", new HashMap<>());
        TrackAdapter.Track(context, "firstwv");
        TrackAdapter.Track(context, "firstwv");
        TrackAdapter.Track(context, "wverror", new HashMap<>());
        TrackAdapter.Track(context, "wverror", new HashMap<>());
        TrackAdapter.Track(context, "share");
        TrackAdapter.Track(context, "share");

        assertEquals(1, Collections.frequency(AppState.log(), "logged: feedback"));
        assertEquals(1, Collections.frequency(AppState.log(), "logged: firstwv"));
        assertEquals(2, Collections.frequency(AppState.log(), "logged: wverror"));
        assertEquals(2, Collections.frequency(AppState.log(), "logged: share"));
        // The AppMetrica line for firstwv must print its data map starting with a time entry.
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").stream().anyMatch(item -> item.msg.startsWith("event: firstwv {time=")));
    }

    @Test
    public void otherUtmCarriesEveryParameter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the advertising id comes from the application's own background fetch
        for (int i = 0; i < 100 && Application.adId.isEmpty(); i++) Thread.sleep(20);
        Application.amDeviceId = "dev1";
        // A start time five seconds back is set, but no part of the expected string depends on it.
        Application.startTime = new Date(new Date().getTime() - 5000);
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString(AppDataKeys.OFFER_ID, "42").apply();

        // Worked order: the offer id "42" from preferences becomes extra_param_7. The deep-link
        // argument "&dl=1" follows it, and the push "p1" follows that with no separator, which
        // gives "&extra_param_7=42&dl=1p1".
        assertEquals("&sub_id_7=" + AppsFlyerLib.getInstance().getAppsFlyerUID(context)
                + "&sub_id_8=" + AdvertisingIdClient.getAdvertisingIdInfo(context).getId() + "&sub_id_9=net.fenlanor.kbfszh&sub_id_10=1.0_1_Kbfszh_Android_5"
                + "&sub_id_14=af-key-placeholder&extra_param_5=am-postapi-key-placeholder_am-app-id-placeholder_dev1"
                + "&extra_param_7=42&dl=1p1", OtherUtmBuilder.build(context, "&dl=1", "p1"));
    }
}
