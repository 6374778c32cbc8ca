/*
 * Loads the address from the "Url" extra into a WebView with JavaScript and automatic image
 * loading on. MyBrowser keeps every followed link inside this view, and the back image uses the
 * activity's normal back handling.
 */
package com.velsator;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.sekhontech.singledemo.R;

public class WebviewActivity extends AppCompatActivity {
    private WebView wv1;String url;ImageView back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        wv1=findViewById(R.id.webview);
        back = findViewById(R.id.back);
        url = getIntent().getStringExtra("Url");

        wv1.setWebViewClient(new MyBrowser());
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv1.loadUrl(url);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }





    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed(); // Call the back press
    }

}
