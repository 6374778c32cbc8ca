/*
 * Shows and controls playback of one entry from a list of stations passed in the launching intent,
 * with previous and next stepping, a volume bar and a share action. Playback runs in BassService.
 * The activity sends it commands as broadcasts with action "send_to_service_data" and an int
 * "activityMessage" extra, and hears back through local broadcasts "senddata" and "vol_changed".
 * Whenever the station changes, its title, stripped link and image are written to MyPreference,
 * and onBassServiceConnected compares the stored link to decide whether to start playback. The
 * play/pause button's tag, "play" or "pause", is the activity's own record of playback state and
 * is read again in onBackPressed.
 */
package com.velsator;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.constant.Constant;
import app.imageloader.ImageLoader;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sekhontech.singledemo.R;
import com.un4seen.bass.BASS;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView btnPlayPause;
    /**
     * Index into list of the station on screen; the previous and next buttons are disabled at the
     * two ends so stepping keeps it within 0..list.size()-1.
     */
    private int position;
    /**
     * Stations from the "list_data" extra; null when the extra is missing, and then most of
     * onCreate's setup is skipped.
     */
    private ArrayList<CurrentPlayListBean> list;
    private ImageLoader mImageLoader;
    private ImageView btnBackward, btnForward,ivImageView;
    private SeekBar seekBar;
    private AudioManager audioManager;
    private VolumeChangedBroadcast mVolumeChangedBroadcast;
    /**
     * Current station link with every "url=" removed; it must be set before onBassServiceConnected
     * runs, which compares it with the stored link.
     */
    private String url;
    /**
     * One intent reused for every command to the service; each send overwrites its
     * "activityMessage" extra, so only the latest code travels.
     */
    private Intent intentForService;
    private RefreshDataBroadCast refreshBroadCast;
    private ImageView iv_call,iv_share,wakeup,iv_record,iv_sleep,iv_recordlist,iv_whatsapp;
    FloatingActionButton fab,fabclose;
    TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        // Started before the extras are read, so the service is up before any command is broadcast
        // to it.
        startAudioPlayService();

        // Defaults to 0, the first station, when the launching intent carries no "position".
        position = getIntent().getIntExtra("position", 0);
        list = (ArrayList<CurrentPlayListBean>) getIntent().getSerializableExtra("list_data");

        btnPlayPause = findViewById(R.id.iv_playpause);
        mImageLoader = ImageLoader.getInstance(PlayerActivity.this);
        btnBackward = findViewById(R.id.btnBackward);
        btnForward = findViewById(R.id.btnForward);
        seekBar = findViewById(R.id.seekbar);
        iv_recordlist = findViewById(R.id.iv_record_list);
        iv_record = findViewById(R.id.iv_record);
        iv_share = findViewById(R.id.iv_share);
        iv_sleep = findViewById(R.id.iv_sleep);
        iv_call =  findViewById(R.id.iv_call);
        wakeup =  findViewById(R.id.wake_up);
        iv_whatsapp = findViewById(R.id.iv_whatsapp);

        seekBar.setVisibility(View.VISIBLE);
        iv_record.setVisibility(View.GONE);
        iv_recordlist.setVisibility(View.GONE);
        iv_sleep.setVisibility(View.GONE);
        iv_call.setVisibility(View.GONE);
        iv_whatsapp.setVisibility(View.GONE);
        wakeup.setVisibility(View.GONE);

        tv_title = findViewById(R.id.tv_title);
        fab = findViewById(R.id.fab);
        fabclose = findViewById(R.id.fab7);

        fab.setVisibility(View.GONE);
        fabclose.setVisibility(View.GONE);

        ivImageView = findViewById(R.id.iv_songimage);
        // Starts in the "play" state, meaning not yet playing by this activity's record; onClick
        // flips the tag on each press.
        btnPlayPause.setTag("play");
        intentForService = new Intent("send_to_service_data");

        // A missing "list_data" extra leaves ALBUM as it was and reaches the toast branch below.
        if (list != null) {
            // Constant.ALBUM is a shared static title that other code can read; it is updated here
            // and on each previous or next step.
            Constant.ALBUM=list.get(position).getTitle();
            tv_title.setText(list.get(position).getTitle());

            // replace removes every "url=" in the link, not only a leading one; for a link "url=X"
            // the result is "X".
            url = list.get(position).getLink().replace("url=","");
            onBassServiceConnected();
            // Runs only with a list, so the volume bar and audioManager stay unset when list is
            // null.
            setVolumeControls();

            btnBackward.setOnClickListener(this);
            btnForward.setOnClickListener(this);


            if (position == 0) {//First item: disable the previous button
                btnBackward.setEnabled(false);
            }
            if (position == list.size() - 1) {//Last item: disable the next button
                btnForward.setEnabled(false);
            }


            // An empty image string shows the app icon instead of loading anything.
            if(list.get(position).getImage().length()>0) {
                mImageLoader.DisplayImage(list.get(position).getImage(), ivImageView);
            }else
                ivImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));

            btnPlayPause.setOnClickListener(this);

            refreshBroadCast = new RefreshDataBroadCast();
            // Both receivers are registered only when a list was given; onDestroy unregisters
            // them.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshBroadCast, new IntentFilter("senddata"));
            mVolumeChangedBroadcast = new VolumeChangedBroadcast();
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mVolumeChangedBroadcast, new IntentFilter("vol_changed"));
            // The same receiver is also registered for "sleeper_time_broadcast", but its onReceive
            // acts only on the "vol_changed" action.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mVolumeChangedBroadcast, new IntentFilter("sleeper_time_broadcast"));

        } else {
            Toast.makeText(getApplicationContext(), "Por favor, selecione um canal primeiro.", Toast.LENGTH_SHORT).show();
        }

        // Shares a plain-text message made of the app name and the store page address built from
        // this package name, through the system chooser.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String app_name = getResources().getString(R.string.app_name);
                String app_url = "https://play.google.com/store/apps/details?id="+getPackageName();
                String text = " Estou escutando no "+app_name;
                String link = ". Você pode ouvir baixando o app: "+app_url;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text + link);
                // The extra key is the current station title held in Constant.ALBUM, and its value
                // repeats the shared text.
                sendIntent.putExtra(Constant.ALBUM.toString(),text+link);
                startActivity(Intent.createChooser(sendIntent, "Compartilhar via"));
            }
        });


        iv_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayerActivity.this,TimerActivity.class));
            }
        });

    }


    /**
     * Decides whether playback must start: the same link as last time and a channel already
     * playing only resyncs the service; otherwise playback starts when the intent's "isPlayAuto"
     * extra is true. Needs url and list to be set.
     */
    private void onBassServiceConnected(){
        // The stored link is compared with url, stripped of "url=" as it is stored.
        if (MyPreference.getInstance(getApplicationContext()).getLastAlbumURL().equalsIgnoreCase(url)) {
            Logger.error("Enter in the first condition");
            // BASS_ACTIVE_PLAYING from BASS_ChannelIsActive means the service channel is already
            // playing this station, so only message 23 is sent and no restart happens.
            if(BASS.BASS_ACTIVE_PLAYING==BASS.BASS_ChannelIsActive(BassService.chan)){
                Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");
                intentForService.putExtra("activityMessage", 23);
                sendBroadcast(intentForService);
                btnPlayPause.setSelected(false);
            }else {
                Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()!=1");
                // A stored station that is not playing restarts only when the caller asked for
                // autoplay.
                if (getIntent().getExtras().getBoolean("isPlayAuto"))
                    startMusicPlayer();
            }
        }else {
            // A different station: its link, image and title are stored first, so the next launch
            // with it takes the branch above.
            Logger.error("Enter in the else condition");
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(url);
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
            if (getIntent().getExtras().getBoolean("isPlayAuto"))
                startMusicPlayer();
        }
    }
    /**
     * The bar's range is 0 to the music stream's maximum, and it starts at the current volume, so
     * one bar step is one volume step.
     */
    private void setVolumeControls() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        seekBar.setProgress(curVolume);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change writes the volume, including changes set by code such as
                // VolumeChangedBroadcast; flags 0 show no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Handles the play/pause, next and previous buttons; the share and sleep buttons have their
     * own listeners.
     */
    @Override
    public void onClick(View v) {

        if (v == btnPlayPause) {

            // Tag "play" means not playing, so the press sends 24 and moves to "pause"; tag
            // "pause" sends 25 and moves back to "play".
            if (btnPlayPause.getTag().toString().equalsIgnoreCase("play")) {
                intentForService.putExtra("activityMessage", 24);
                sendBroadcast(intentForService);
                btnPlayPause.setTag("pause");
                btnPlayPause.setSelected(true);
            } else {
                intentForService.putExtra("activityMessage", 25);
                sendBroadcast(intentForService);

                btnPlayPause.setSelected(false);
                btnPlayPause.setTag("play");
            }

        } else if (v == btnForward) {
            // Example: with 3 stations and position 1, the index becomes 2, which equals size-1,
            // so next is disabled below.
            position++;
            btnPlayPause.setSelected(true);
            btnPlayPause.setTag("pause");

            Constant.ALBUM=list.get(position).getTitle();
            tv_title.setText(list.get(position).getTitle());

            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
            // Saved stripped of "url=", as onCreate saves it.
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink().replace("url=",""));
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());
            // Called after the preferences hold the new station, so message 21 goes out with the
            // new link already stored.
            startMusicPlayer();


            if (position == list.size() - 1)
                btnForward.setEnabled(false);
            if(list.get(position).getImage().length()>0) {
                // The old picture is cleared first, so it does not stay on screen while the new
                // image loads.
                ivImageView.setImageDrawable(null);
                mImageLoader.DisplayImage(list.get(position).getImage(), ivImageView);
            }else {
                ivImageView.setImageBitmap(null);
                ivImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));
            }
            // After a step forward the index is at least 1, so previous can be used again.
            btnBackward.setEnabled(true);
        } else if (v == btnBackward) {
            // Mirrors the forward branch; disabling the button at position 0 keeps the index from
            // going below zero.
            position--;
            btnPlayPause.setSelected(true);
            btnPlayPause.setTag("pause");

            Constant.ALBUM=list.get(position).getTitle();
            tv_title.setText(list.get(position).getTitle());

            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink().replace("url=",""));
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());
            startMusicPlayer();



            if (position == 0)
                btnBackward.setEnabled(false);
            if(list.get(position).getImage().length()>0) {
                ivImageView.setImageDrawable(null);
                mImageLoader.DisplayImage(list.get(position).getImage(), ivImageView);
            }else {
                ivImageView.setImageBitmap(null);
                ivImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));
            }
            // After a step back the index is below the last one, so next can be used again.
            btnForward.setEnabled(true);
        }


    }

    @Override
    public void onDestroy() {

        // Unregisters both receivers registered in onCreate before the activity is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mVolumeChangedBroadcast);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.error("Position:-->" + position);

        // A "pause" tag means this activity last saw playback running, so BASS is freed and the
        // service stopped when leaving; otherwise the service keeps running.
        if(btnPlayPause.getTag().toString().equalsIgnoreCase("pause")){
            BASS.BASS_Free();
            stopService(new Intent(getApplicationContext(), BassService.class));
        }
        // The index is stored so the last chosen station can be found again later.
        MyPreference.getInstance(PlayerActivity.this).setLastAlbumItemPos(position);

        super.onBackPressed();
    }


    /**
     * Starts BassService only when the running-services scan does not find it.
     */
    private void startAudioPlayService(){
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            startService(new Intent(this, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the match is on the service's full
        // class name string.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }



    /**
     * Keeps the volume bar in step with volume changes reported by the "vol_changed" broadcast.
     */
    private class VolumeChangedBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("vol_changed")) {
                // audioManager is fetched here if setVolumeControls has not run yet.
                if (audioManager == null)
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // This also fires onProgressChanged, which writes back the same volume.
                seekBar.setProgress(curVolume);

            }
        }
    }


    /**
     * Makes sure the service exists, then sends message 21; the service start comes first so the
     * command has a receiver.
     */
    private void startMusicPlayer() {
        startAudioPlayService();
        intentForService.putExtra("activityMessage", 21);
        sendBroadcast(intentForService);
    }


    private class RefreshDataBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Codes 9 and 5 both show the button unselected; 20 and 2 only log. Any other code,
            // including 0 when the extra is missing, is ignored.
            int status = intent.getIntExtra("serviceMessage", 0);
            switch (status) {
                case 20:
                    Logger.error("Songs Playing...");
                    break;
                case 9:
                    btnPlayPause.setSelected(false);
                    break;
                case 5:
                    btnPlayPause.setSelected(false);
                    break;

                case 2:
                    Logger.error("Can't play the stream");
                    break;

            }
        }
    }

}
