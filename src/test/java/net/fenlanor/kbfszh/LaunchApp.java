package net.fenlanor.kbfszh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import net.fenlanor.kbfszh.views.MainActivity;
import net.fenlanor.kbfszh.views.other.LauncherActivity;

/**
 * Starts the app in Robolectric as the home screen does (or as a push notification with -Dpush=payload),
 * follows the activity it starts, and prints the app's log and the URL its WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        String push = System.getProperty("push");
        Intent launch = push == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent("com.yandex.metrica.push.action.OPEN").putExtra(".extra.payload", push);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("started: " + next.getComponent().getClassName() + " push=" + next.getStringExtra("push"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("message")) {
            System.out.println("log: " + item.msg);
        }
        WebView webView = main.findViewById(R.id.webView);
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
