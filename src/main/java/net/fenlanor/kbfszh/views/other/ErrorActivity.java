package net.fenlanor.kbfszh.views.other;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import net.fenlanor.kbfszh.R;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);
        setTitle("Ошибка");
        Log.d("message", "error activity opened");
    }
}
