/*
 * Shows the home screen: a single-choice list of channels built from the stream URLs in Constant,
 * plus buttons for the web pages and the sleep timer. The list is built in onCreate, so it uses
 * whatever the settings step wrote into Constant before this screen opened. Tapping a channel
 * opens PlayerActivity with the whole list and the tapped index, and the saved position
 * pre-selects a row when the screen returns.
 */
package com.velsator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.constant.Constant;
import app.preference.MyPreference;

import com.sekhontech.singledemo.R;

import java.util.ArrayList;

public class HomeActivityNew extends AppCompatActivity implements View.OnClickListener {
    private final ArrayList<CurrentPlayListBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The channels that the station's settings name.
        list.add(new CurrentPlayListBean(getString(R.string.app_name), Constant.Song_Url, ""));
        // The index in this list is the position that the player receives and that MyPreference
        // stores, so the order of entries matters: 0 is the radio stream and 1 is TV.
        list.add(new CurrentPlayListBean("TV", Constant.TV_URL, ""));
        ArrayList<String> titles = new ArrayList<>();
        for (CurrentPlayListBean bean : list)
            titles.add(bean.getTitle());

        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        // Back on the channel that the player showed last.
        int position = MyPreference.getInstance(this).getLastAlbumItemPos();
        listView.setItemChecked(position, true);
        listView.setSelection(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeActivityNew.this, PlayerActivity.class);
                // The list travels as a Serializable extra, and the player can step to the other
                // channels because it gets every entry. isPlayAuto asks it to start playing at
                // once.
                intent.putExtra("list_data", list);
                intent.putExtra("position", position);
                intent.putExtra("isPlayAuto", true);
                startActivity(intent);
            }
        });

        // One listener serves all five buttons, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_site, R.id.btn_facebook, R.id.btn_instagram, R.id.btn_twitter, R.id.btn_timer})
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_timer) {
            startActivity(new Intent(this, TimerActivity.class));
            return;
        }
        // btn_site falls through to this default. Every other id listed in onCreate except the
        // timer is mapped to its own social URL below.
        String url = Constant.URL_SITE;
        if (v.getId() == R.id.btn_facebook)
            url = Constant.Facebook_URL;
        else if (v.getId() == R.id.btn_instagram)
            url = Constant.Instagram_URL;
        else if (v.getId() == R.id.btn_twitter)
            url = Constant.Twitter_URL;
        startActivity(new Intent(this, WebviewActivity.class).putExtra("Url", url));
    }
}
