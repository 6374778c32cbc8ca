/*
 * Shows a non-cancelable progress dialog while fetching the app's JSON configuration, copies each
 * present field into static Constant fields, then starts BassService and HomeActivityNew and
 * finishes. The request URL adds the radio id and multiplo values from Constant as query
 * parameters. With no connection, or when the request fails, the fetch is skipped and the next
 * screen opens with Constant's existing values.
 */
package com.velsator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import app.constant.Constant;
import app.radioservice.BassService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sekhontech.singledemo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private ProgressDialog pg;
    /**
     * Volley queue for the configuration request; stopped in onDestroy.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pg = new ProgressDialog(SplashActivity.this);

        queue = Volley.newRequestQueue(this);

        showProgressDialog();

        // The query values are concatenated as they are, with no URL encoding.
        String URL_JSON_APP = Constant.URL_SERVE + "?usuario=" + Constant.ID_radio +"&multiplo=" +Constant.multiplo;

        // Offline, no request is queued and the app goes straight to the next screen.
        if (verificaConexao()) {

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    URL_JSON_APP,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("::debug", response + "");

                            try {

                                // Each key is optional; a missing key leaves the matching Constant
                                // value unchanged.
                                if (response.has("facebook")) {
                                    Constant.Facebook_URL = "" + response.getString("facebook");
                                }
                                if (response.has("twitter")) {
                                    Constant.Twitter_URL = "" + response.getString("twitter");
                                }
                                if (response.has("whatsapp")) {
                                    Constant.whatsapp_numero = "" + response.getString("whatsapp");
                                }
                                if (response.has("instagram")) {
                                    Constant.Instagram_URL = "" + response.getString("instagram");
                                }

                                if (response.has("site")) {
                                    // One "site" value fills both the site address and the about
                                    // address.
                                    Constant.URL_SITE = "" + response.getString("site");
                                    Constant.about_URL = "" + response.getString("site");
                                }

                                if (response.has("radio")) {
                                    Constant.Song_Url = "" + response.getString("radio");
                                }
                                if (response.has("tv")) {
                                    Constant.TV_URL = "" + response.getString("tv");
                                }
                                // The dialog is closed before navigating, then the service is
                                // started ahead of HomeActivityNew and the splash finishes.
                                pg.dismiss();
                                Intent mainIntent = new Intent(getApplicationContext(), HomeActivityNew.class);
                                startService(new Intent(SplashActivity.this, BassService.class));
                                startActivity(mainIntent);
                                finish();

                            } catch (JSONException e) {
                                Log.d("::debug", e.getMessage());
                                e.printStackTrace();

                            }

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError erro) {
                    // A failed request still continues to HomeActivityNew, with the Constant
                    // values left as they were.
                    pg.dismiss();
                    Log.d("::error ", erro + "");
                    Intent mainIntent = new Intent(getApplicationContext(), HomeActivityNew.class);
                    startService(new Intent(SplashActivity.this, BassService.class));
                    startActivity(mainIntent);
                    finish();

                }
            });

            queue.add(jsonRequest);

        } else {

            Intent mainIntent = new Intent(getApplicationContext(), HomeActivityNew.class);
            startService(new Intent(this, BassService.class));
            startActivity(mainIntent);
            finish();

        }

    }

    @Override
    protected void onPause() {
        // Closes the dialog whenever the activity pauses, as when HomeActivityNew comes to the
        // front.
        pg.dismiss();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        pg.dismiss();
        // Stopping the queue halts dispatch of any request still pending when the splash goes
        // away.
        queue.stop();
        super.onDestroy();
    }

    /**
     * Left empty, so the back key is ignored and the splash cannot be dismissed while loading.
     */
    @Override
    public void onBackPressed() {

    }


    private void showProgressDialog()
    {
        pg.setMessage("Aguarde...");
        pg.setCancelable(false);
        pg.show();
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a null active network gives false.
     */
    public boolean verificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null
                && conectivtyManager.getActiveNetworkInfo().isAvailable()
                && conectivtyManager.getActiveNetworkInfo().isConnected())
            conectado = true;
        else
            conectado = false;
        return conectado;
    }
}
