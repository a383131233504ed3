// Stand-in for appcompat-v7's AppCompatActivity: a platform Activity with the action bar the app asks for.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
