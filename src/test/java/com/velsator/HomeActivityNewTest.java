/*
 * Robolectric tests for the home screen and the web page screen. The first test saves position 1,
 * checks that the list opens with that row checked, and checks the extras that a tap and the site
 * button pass on. The second test checks that WebviewActivity loads its "Url" extra, keeps link
 * clicks in the same WebView, and closes when its back view is tapped.
 */
package com.velsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import app.constant.Constant;
import app.preference.MyPreference;

import com.sekhontech.singledemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityNewTest {

    @Test
    public void opensChannelsAndPages() {
        // The position is saved before the activity is built, so onCreate reads 1 and checks the
        // TV row.
        MyPreference.getInstance(RuntimeEnvironment.getApplication()).setLastAlbumItemPos(1);
        HomeActivityNew home = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        assertEquals(1, list.getCheckedItemPosition());

        // Row 1 is tapped, so the player must receive position 1, isPlayAuto true, and the full
        // two-entry list in its original order.
        shadowOf(list).performItemClick(1);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
        assertTrue(player.getBooleanExtra("isPlayAuto", false));
        ArrayList<?> channels = (ArrayList<?>) player.getSerializableExtra("list_data");
        assertEquals(home.getString(R.string.app_name), ((CurrentPlayListBean) channels.get(0)).getTitle());
        assertEquals(Constant.TV_URL, ((CurrentPlayListBean) channels.get(1)).getLink());

        // btn_site takes the default branch of onClick and passes Constant.URL_SITE as the "Url"
        // extra.
        home.findViewById(R.id.btn_site).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Constant.URL_SITE, web.getStringExtra("Url"));
    }

    @Test
    public void webViewKeepsLinksInsideAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("Url", "https://site.test/");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://site.test/", shadowOf(webView).getLastLoadedUrl());

        // A true return means the WebView client handled the link itself, and the last loaded URL
        // shows that it loaded the link in the same view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://site.test/news"));
        assertEquals("https://site.test/news", shadowOf(webView).getLastLoadedUrl());

        // The back view finishes the activity instead of moving back through the WebView's
        // history.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
