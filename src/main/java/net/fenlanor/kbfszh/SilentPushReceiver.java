/*
 * Logs the ".extra.payload" string extra of each broadcast it receives and does nothing else with
 * it; a missing extra is logged as "null".
 */
package net.fenlanor.kbfszh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SilentPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra(".extra.payload");

        try {
            Log.d("message", "silent push: "  + payload);
        } catch (Exception e) {
            Log.d("message", "silent push error: " + e.getMessage());
        }
    }
}
