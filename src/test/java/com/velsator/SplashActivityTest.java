/*
 * Robolectric tests for the start-up path. Each test runs a local panel through PanelServer,
 * points Constant.URL_SERVE at it, builds SplashActivity, and checks that it starts BassService
 * and then HomeActivityNew. With station 1 the settings from the panel replace the defaults in
 * Constant. With an unknown station, or with no network, the home screen still opens and the
 * stream URL stays empty.
 */
package com.velsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.constant.Constant;
import app.radioservice.BassService;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private HttpServer panel;

    @Before
    public void startPanel() throws Exception {
        // Port 0 gets any free port, and the URL below uses the port that was actually bound.
        panel = PanelServer.start(0);
        Constant.URL_SERVE = "http://127.0.0.1:" + panel.getAddress().getPort() + "/app.php";
        Constant.ID_radio = "1";
        // Song_Url is reset so that the empty-value checks only see what the current run writes.
        Constant.Song_Url = "";
    }

    @After
    public void stopPanel() {
        panel.stop(0);
    }

    /** Starts the app as its launcher does and follows it to the home. */
    private void startsHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes once its panel request is done, and waitFor idles the main
        // looper while the request runs off it.
        PlayerActivityTest.waitFor(() -> splash.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BassService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivityNew.class.getName(), home.getComponent().getClassName());
        // Building the home screen from the recorded intent shows that it opens with the settings
        // that were just loaded.
        Robolectric.buildActivity(HomeActivityNew.class, home).setup();
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out; // the README's start command shows the panel's answer in the log
        startsHome();
        // These values come from the settings file that PanelServer serves for station 1.
        assertEquals("https://www.facebook.com/radiodemo", Constant.Facebook_URL);
        assertEquals("https://twitter.com/radiodemo", Constant.Twitter_URL);
        assertEquals("5511999990000", Constant.whatsapp_numero);
        assertEquals("https://www.instagram.com/radiodemo", Constant.Instagram_URL);
        assertEquals("https://radiodemo.example.com/", Constant.URL_SITE);
        assertEquals("https://radiodemo.example.com/", Constant.about_URL);
        assertEquals("http://127.0.0.1:8000/radio", Constant.Song_Url);
        assertEquals("http://127.0.0.1:8000/tv", Constant.TV_URL);
    }

    @Test
    public void panelErrorOrNoNetworkStillOpensHome() throws Exception {
        // The panel has no settings for station 999 and answers 404, so the defaults stay,
        // including the empty stream URL.
        Constant.ID_radio = "999";
        startsHome();
        assertEquals("", Constant.Song_Url);

        // No network: no request; the home opens at once.
        Constant.ID_radio = "1";
        // With no active network the splash screen sends no request and starts the home screen
        // during setup itself, without any waiting.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Constant.Song_Url);
    }
}
