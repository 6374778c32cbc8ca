/*
 * A Robolectric test of the sleep timer from end to end. It starts BassService, plays a local
 * stream through command 21, then uses TimerActivity first with an empty field and then with 1
 * minute. The check uses Robolectric's virtual clock, so the 60-second delay passes without real
 * waiting.
 */
package com.velsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.preference.MyPreference;
import app.radioservice.BassService;

import com.sekhontech.singledemo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Test
    public void stopsPlaybackWhenTheMinutesAreUp() throws Exception {
        // Reuses the audio server from PlayerActivityTest, so any path other than its special ones
        // answers with playable bytes.
        HttpServer server = PlayerActivityTest.streamServer();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(BassService.class).create();
        MyPreference.getInstance(app).setLastAlbumURL("http://127.0.0.1:" + server.getAddress().getPort() + "/radio");
        // Command 21 opens the URL that was just saved, and the test waits until the stream plays.
        app.sendBroadcast(new Intent("send_to_service_data").putExtra("activityMessage", 21));
        PlayerActivityTest.waitFor(PlayerActivityTest::playing);
        // Recorded broadcasts are cleared, so the empty-field check below sees only what
        // TimerActivity sends.
        shadowOf(app).clearBroadcastIntents();

        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        EditText minutes = timer.findViewById(R.id.et_minutes);
        // The field is empty, so the toast shows, the screen stays open, and nothing is broadcast.
        timer.findViewById(R.id.btn_start).performClick();
        assertEquals("Informe os minutos.", ShadowToast.getTextOfLatestToast());
        assertFalse(timer.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // One minute becomes a 60000 ms delay in BassService.
        minutes.setText("1");
        timer.findViewById(R.id.btn_start).performClick();
        assertTrue(timer.isFinishing());
        // After 59 s the timer has not fired yet. Two more seconds carry the clock past 60 s, and
        // the sleep runnable then stops the channel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(PlayerActivityTest.playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PlayerActivityTest.playing());
        server.stop(0);
    }
}
