/*
 * Runs playback in the background and takes commands over global broadcasts with the action
 * "send_to_service_data", selected by the int extra "activityMessage". It answers over the local
 * broadcast "senddata" with a "serviceMessage" code: 20 after playback starts or resumes, 5 after
 * a pause or when the channel is not playing, 2 when a stream cannot be opened, and 9 when the
 * sleep timer stops playback. Streams are always opened from the URL last saved in MyPreference.
 * They are opened on a single worker thread, while pause, resume and the sleep timer run on the
 * main thread.
 */
package app.radioservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.preference.MyPreference;
import app.util.Logger;

import com.un4seen.bass.BASS;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BassService extends Service {
    // The channel now playing.
    public static volatile int chan;
    // Streams are opened here, off the main thread, one after another.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Also relays system volume changes as the local broadcast "vol_changed", so screens can
     * update without registering for the system action themselves.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vol_changed"));
                return;
            }
            switch (intent.getIntExtra("activityMessage", 0)) {
                case 21:
                    playSavedChannel();
                    break;
                case 23:
                    // Reports only playing or not playing: a paused, stopped or freed channel all
                    // get 5.
                    report(BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING ? 20 : 5);
                    break;
                case 24:
                    // Resumes only a paused channel. A stopped or failed channel is reopened from
                    // the saved URL instead.
                    if (BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PAUSED) {
                        BASS.BASS_ChannelPlay(chan);
                        report(20);
                    } else
                        playSavedChannel();
                    break;
                case 25:
                    BASS.BASS_ChannelPause(chan);
                    report(5);
                    break;
                case 26:
                    // Sleep timer: a new one replaces the one before.
                    handler.removeCallbacks(sleeper);
                    // The delay is a long, because the minutes are multiplied by 60000L. For
                    // example, 1 minute gives 60000 ms. A missing extra gives 0 minutes, and the
                    // timer then fires on the next pass of the main looper.
                    handler.postDelayed(sleeper, intent.getIntExtra("minutes", 0) * 60000L);
                    break;
            }
        }
    };

    /**
     * Stops the channel without freeing it, so a later command 24 finds it stopped rather than
     * paused and reopens the stream.
     */
    private final Runnable sleeper = new Runnable() {
        @Override
        public void run() {
            BASS.BASS_ChannelStop(chan);
            report(9);
            LocalBroadcastManager.getInstance(BassService.this).sendBroadcast(new Intent("sleeper_time_broadcast"));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered with the context rather than with LocalBroadcastManager, because senders such
        // as TimerActivity use Context.sendBroadcast.
        IntentFilter filter = new IntentFilter("send_to_service_data");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(receiver, filter);
    }

    private void playSavedChannel() {
        // The URL is read when the command arrives, on the main thread, so a queued open uses the
        // channel that was saved at that moment.
        final String url = MyPreference.getInstance(this).getLastAlbumURL();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The old stream is freed before the new one is opened. If the open fails, chan
                // still holds the freed handle, which then reads as stopped.
                BASS.BASS_StreamFree(chan);
                int handle = BASS.BASS_StreamCreateURL(url);
                if (handle == 0) {
                    Logger.error("BASS error " + BASS.BASS_ErrorGetCode() + " opening " + url);
                    report(2);
                    return;
                }
                // chan changes only after a successful open. Because the executor has one thread,
                // commands arriving in quick succession open their streams in order, and the last
                // one ends up playing.
                chan = handle;
                BASS.BASS_ChannelPlay(chan);
                report(20);
            }
        });
    }

    private void report(int serviceMessage) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("senddata").putExtra("serviceMessage", serviceMessage));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        handler.removeCallbacks(sleeper);
        // shutdownNow interrupts an open that is still running, and the stream that is current is
        // freed after that.
        executor.shutdownNow();
        BASS.BASS_StreamFree(chan);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
