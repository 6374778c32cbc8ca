/*
 * Robolectric tests that drive PlayerActivity and BassService together against a local HTTP
 * server. They cover stepping between two channels with artwork, pause and resume, volume relay,
 * saving state on back, a missing channel list, and a stream that fails to open. BASS work runs on
 * BassService's worker thread and ImageLoader's threads, while replies come back through the main
 * looper. Because of this, each check after an action waits with waitFor, which idles the main
 * looper until the condition holds.
 */
package com.velsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.preference.MyPreference;
import app.radioservice.BassService;

import com.sekhontech.singledemo.R;
import com.sun.net.httpserver.HttpServer;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server on a fresh
     * port, and stopServer closes it afterwards.
     */
    private final HttpServer server = streamServer();
    private final String base = "http://127.0.0.1:" + server.getAddress().getPort();

    /** Answers /cover.png with a 7x5 PNG, /missing with 404, any other path with 4 KiB of audio bytes. */
    static HttpServer streamServer() {
        // The PNG is 7 by 5 pixels, so a width of 7 on the shown bitmap proves it came from
        // /cover.png.
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
            // Port 0 lets the system pick any free port, and the base field reads the chosen port
            // back.
            HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] body = path.equals("/cover.png") ? png.toByteArray() : new byte[4096];
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms give about ten seconds. Each round idles the main looper, which runs
        // posted work such as the ImageLoader callback and the local broadcasts from BassService.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the time ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    static boolean playing() {
        // Reads the service's static chan, so it checks whichever stream BassService opened last.
        return BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private PlayerActivity launch(CurrentPlayListBean... channels) {
        Application app = RuntimeEnvironment.getApplication();
        // Clears any URL saved by an earlier test.
        MyPreference.getInstance(app).setLastAlbumURL("");
        // SplashActivity starts the service before any player opens.
        Robolectric.buildService(BassService.class).create();
        Intent intent = new Intent(app, PlayerActivity.class);
        // The list is copied into an ArrayList, which is Serializable, to match the type that
        // HomeActivityNew sends.
        intent.putExtra("list_data", new ArrayList<>(List.of(channels)));
        intent.putExtra("position", 0);
        intent.putExtra("isPlayAuto", true);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsStepsPausesAndStopsChannels() throws Exception {
        PlayerActivity player = launch(new CurrentPlayListBean("Um", base + "/one", ""),
                new CurrentPlayListBean("Dois", base + "/two", base + "/cover.png"));
        waitFor(PlayerActivityTest::playing);
        ImageView playPause = player.findViewById(R.id.iv_playpause);
        ImageView backward = player.findViewById(R.id.btnBackward);
        ImageView forward = player.findViewById(R.id.btnForward);
        // The first of two channels is showing, so the backward arrow starts disabled.
        assertFalse(backward.isEnabled());

        // The first handle is kept, so a later check can tell that forward opened a new stream.
        int first = BassService.chan;
        // Title, saved URL and arrow states change synchronously on the click. The new stream and
        // its artwork arrive later and are waited for below.
        forward.performClick();
        assertEquals("Dois", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(base + "/two", MyPreference.getInstance(player).getLastAlbumURL());
        assertTrue(backward.isEnabled());
        assertFalse(forward.isEnabled());
        waitFor(() -> BassService.chan != first && playing());
        ImageView artwork = player.findViewById(R.id.iv_songimage);
        // Only the second channel has an image URL, so a 7-pixel-wide bitmap shows that its cover
        // was loaded and posted to the view.
        waitFor(() -> artwork.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) artwork.getDrawable()).getBitmap().getWidth() == 7);

        // Next started playback, so the first tap pauses.
        assertTrue(playPause.isSelected());
        // The pause goes through the service, so the check waits for the BASS state and then
        // checks that the button is no longer selected.
        playPause.performClick();
        waitFor(() -> BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PAUSED);
        assertFalse(playPause.isSelected());
        playPause.performClick();
        waitFor(PlayerActivityTest::playing);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Setting volume 3 and sending the system action makes BassService relay "vol_changed",
        // and the seek bar has to end at 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        player.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        waitFor(() -> ((SeekBar) player.findViewById(R.id.seekbar)).getProgress() == 3);

        // Back must stop playback and save the current index, 1, as the last position.
        player.onBackPressed();
        assertFalse(playing());
        assertEquals(1, MyPreference.getInstance(player).getLastAlbumItemPos());
    }

    @Test
    public void withoutChannelsAsksForOne() {
        // The intent carries no "list_data", so the player has no channel and must show the toast.
        Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        assertEquals("Por favor, selecione um canal primeiro.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamThatCannotBeOpenedReportsTwo() throws Exception {
        final List<Integer> reports = new ArrayList<>();
        // Collects every serviceMessage that BassService sends, so the failure code can be found
        // among them.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getIntExtra("serviceMessage", 0));
            }
        }, new IntentFilter("senddata"));
        // /missing answers 404, so the open fails, chan is not replaced, and the service reports
        // 2.
        PlayerActivity player = launch(new CurrentPlayListBean("Um", base + "/missing", ""));
        waitFor(() -> reports.contains(2));
        assertFalse(playing());
        // A single channel: neither arrow can move.
        assertFalse(player.findViewById(R.id.btnBackward).isEnabled());
        assertFalse(player.findViewById(R.id.btnForward).isEnabled());
    }
}
