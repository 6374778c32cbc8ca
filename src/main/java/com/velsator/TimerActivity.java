/*
 * Reads a number of minutes and hands the sleep timer to BassService as command 26 with a
 * "minutes" extra. An empty or zero entry shows a toast and keeps the screen open. A valid entry
 * sends the broadcast and then closes the screen.
 */
package com.velsator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sekhontech.singledemo.R;

public class TimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        final EditText etMinutes = findViewById(R.id.et_minutes);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etMinutes.getText().toString();
                // An empty field counts as 0, so it reaches the same toast as an explicit zero.
                int minutes = text.isEmpty() ? 0 : Integer.parseInt(text);
                if (minutes == 0) {
                    Toast.makeText(getApplicationContext(), "Informe os minutos.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // BassService stops playback when the minutes are up.
                Intent intent = new Intent("send_to_service_data");
                intent.putExtra("activityMessage", 26);
                intent.putExtra("minutes", minutes);
                // This is a global broadcast, matching the receiver that BassService registers on
                // the context. The screen closes only after the broadcast has been sent.
                sendBroadcast(intent);
                finish();
            }
        });
    }
}
