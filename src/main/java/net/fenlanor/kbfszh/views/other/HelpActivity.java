package net.fenlanor.kbfszh.views.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import net.fenlanor.kbfszh.R;
import net.fenlanor.kbfszh.adapters.TrackAdapter;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        setTitle("Отправить сообщение");

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Button sendButton = findViewById(R.id.sendButton);
        final EditText emailEditText = findViewById(R.id.emailEditText);
        final EditText messageEditText = findViewById(R.id.messageEditText);

        sendButton.setOnClickListener(view -> {
            if (emailEditText.getText().toString().length() != 0 && messageEditText.getText().toString().length() != 0) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("email", emailEditText.getText().toString());
                data.put("message", messageEditText.getText().toString());
                TrackAdapter.Track(this, "feedback", data);
                showSendedDialog();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Ошибка");
                alert.setMessage("Заполните все поля.");
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Закрыть", (dialog, which) -> dialog.dismiss());
                alert.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // AlertDialogs
    private void showSendedDialog() {
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Сообщение отправлено");
        alert.setMessage("Спасибо за ваше сообщение!");
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Закрыть", (dialog, which) -> finish());
        alert.show();
    }
}
