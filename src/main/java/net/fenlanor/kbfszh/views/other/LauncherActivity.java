package net.fenlanor.kbfszh.views.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import net.fenlanor.kbfszh.views.MainActivity;

public class LauncherActivity extends AppCompatActivity {

    private String pushExtra = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            if ("com.yandex.metrica.push.action.OPEN".equals(intent.getAction())) {
                this.pushExtra += intent.getStringExtra(".extra.payload");
                Log.d("message", "push data: " + intent.getStringExtra(".extra.payload"));
            }
        } catch (Exception e) {
            Log.d("message", "push data error: " + e.getMessage());
        }
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("push", pushExtra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
