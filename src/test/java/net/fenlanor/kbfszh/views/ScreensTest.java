/*
 * Tests the offer, error and feedback screens in Robolectric. OFFER carries a url, a click id and
 * params, like the intent MainActivity sends, while the wrapper is built with no intent at all.
 * The "message" log shows what was posted and which events were tracked, after AppState.reset has
 * cleared events sent earlier.
 */
package net.fenlanor.kbfszh.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import net.fenlanor.kbfszh.AppState;
import net.fenlanor.kbfszh.R;
import net.fenlanor.kbfszh.views.other.ErrorActivity;
import net.fenlanor.kbfszh.views.other.HelpActivity;
import net.fenlanor.kbfszh.views.playable.OfferActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * One static intent reused as the start intent by each test that opens an offer.
     */
    private static final Intent OFFER = new Intent().putExtra("url", "http://localhost:8080/offer")
            .putExtra("clickId", "c1").putExtra("params", "&dl=1");

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void offerIsPostedWithClickIdWhileActive() {
        ActivityController<OfferActivity> first = Robolectric.buildActivity(OfferActivity.class, OFFER).setup();
        assertTrue(OfferActivity.active);
        // The post body is click id c1 followed directly by the params &dl=1.
        assertTrue(AppState.log().contains("offer: http://localhost:8080/offer post: click_id=c1&dl=1"));
        assertTrue(AppState.log().contains("logged: wvoffer"));
        // The first offer view tracks firstwv. The second activity, built after the first is
        // stopped, tracks againwv because the preference key already holds "completed".
        assertTrue(AppState.log().contains("logged: firstwv"));

        // pause comes before stop to keep the lifecycle order; stopping clears active.
        first.pause().stop();
        assertFalse(OfferActivity.active);
        Robolectric.buildActivity(OfferActivity.class, OFFER).setup();
        assertTrue(AppState.log().contains("logged: againwv"));
    }

    @Test
    public void failedOfferOpensErrorScreen() {
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, OFFER).setup().get();
        AppState.failLoad(offer.findViewById(R.id.webView), false);
        // A failed image or script leaves the screen as it is; only the main-frame failure below
        // opens ErrorActivity, whose title is checked.
        assertNull(shadowOf(offer).getNextStartedActivity());
        AppState.failLoad(offer.findViewById(R.id.webView), true);

        Intent error = shadowOf(offer).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Ошибка", Robolectric.buildActivity(ErrorActivity.class, error).setup().get().getTitle());
    }

    @Test
    public void wrapperMenuOpensFeedback() {
        OfferActivity wrapper = Robolectric.buildActivity(OfferActivity.class).setup().get();
        // Built with no url, so it is the wrapper and tracks firstwrap.
        assertTrue(AppState.log().contains("logged: firstwrap"));

        RoboMenu menu = new RoboMenu(wrapper);
        // Calls onCreateOptionsMenu directly on a RoboMenu so the test can read the single item
        // the wrapper adds.
        wrapper.onCreateOptionsMenu(menu);
        assertEquals("Отправить сообщение", menu.getItem(0).getTitle());
        wrapper.onOptionsItemSelected(menu.getItem(0));
        assertEquals(HelpActivity.class.getName(), shadowOf(wrapper).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentOnlyWithBothFields() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ((EditText) help.findViewById(R.id.emailEditText)).setText("user@example.com");
        // With only the email filled, sending shows the fill-all-fields alert and tracks no
        // feedback event.
        help.findViewById(R.id.sendButton).performClick();
        assertEquals("Заполните все поля.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(AppState.log().contains("logged: feedback"));

        ((EditText) help.findViewById(R.id.messageEditText)).setText("hello");
        help.findViewById(R.id.sendButton).performClick();
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Сообщение отправлено", shadowOf(sent).getTitle());
        assertTrue(AppState.log().contains("logged: feedback"));
        // The negative button of the sent dialog finishes HelpActivity once the looper has run.
        sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
    }

    @Test
    public void upFinishesFeedback() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The Up (home) item alone is enough to finish the feedback screen.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }
}
