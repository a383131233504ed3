/*
 * Tests FirstOpenController, which merges AppsFlyer conversion data and a Facebook deferred app
 * link into one utm string and hands it to a callback. The tests call the controller's listeners
 * directly. The callback fires only after both sources have answered, and the result is also
 * stored under "utm" in the "data" preferences. Every expected string starts with "?a=b".
 */
package net.fenlanor.kbfszh.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.facebook.applinks.AppLinkData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.fenlanor.kbfszh.AppState;

@RunWith(RobolectricTestRunner.class)
public class FirstOpenControllerTest {

    private String utm;
    /**
     * The lambda copies the callback's string into the field, which stays null until the
     * controller calls back. JUnit builds a fresh instance per test, so each test gets its own
     * controller.
     */
    private final FirstOpenController controller = new FirstOpenController(RuntimeEnvironment.getApplication(), utm -> this.utm = utm);

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    // the stand-in answers with the link set on it, on the main looper
    private void facebookAnswers(String link) {
        AppLinkData.setDeferredLink(link == null ? null : Uri.parse(link));
        AppLinkData.fetchDeferredAppLinkData(RuntimeEnvironment.getApplication(), controller.facebookDeferredAppLinkListener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appsFlyerDataBecomesUtm() {
        Map<String, String> data = new HashMap<>();
        data.put("c", "cmp_grp_x_y");
        data.put("af_c_id", "11");
        data.put("af_ad_id", "22");
        data.put("af_prt", "prt");
        data.put("pid", "src");
        data.put("af_sub1", "s1");
        data.put("af_status", "Organic");
        controller.appsFlyerConversionListener.onInstallConversionDataLoaded(data);
        facebookAnswers(null);

        // Worked: c "cmp_grp_x_y" appears whole as sub_id_4 and is split on "_" into sub_id_1 cmp,
        // sub_id_2 grp and extra_param_6 x, and the fourth part y does not appear. af_ad_id 22
        // fills both creative_id and sub_id_3, and sub_id_6 appears twice, once from pid and once
        // from af_status.
        assertEquals("?a=b&ad_campaign_id=11&creative_id=22&sub_id_3=22&sub_id_4=cmp_grp_x_y&sub_id_5=prt&sub_id_6=src"
                + "&sub_id_11=s1&sub_id_6=Organic&sub_id_1=cmp&sub_id_2=grp&extra_param_6=x", utm);
    }

    @Test
    public void facebookLinkWithoutQueryAddsNothing() {
        controller.appsFlyerConversionListener.onInstallConversionDataLoaded(new HashMap<>());
        facebookAnswers("http://fb.test/app");

        // A link without a query adds nothing after "?a=b".
        assertEquals("?a=b", utm);
    }

    @Test
    public void appsFlyerFailureLeavesFacebookPartOnceBothAnswered() {
        facebookAnswers("http://fb.test/app?fb=1&x=2");
        // A Facebook answer alone is not enough: utm stays null until AppsFlyer answers as well.
        assertNull(utm);

        // A failure still counts as AppsFlyer's answer, so the Facebook query "fb=1&x=2" is
        // appended after "?a=b" and saved.
        controller.appsFlyerConversionListener.onInstallConversionFailure("timeout");
        assertEquals("?a=b&fb=1&x=2", utm);
        assertEquals("?a=b&fb=1&x=2", RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getString("utm", ""));
    }
}
