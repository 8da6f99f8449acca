/*
 * Uses a WebView built in code as the whole screen and loads YouTube's embed page for the id in
 * the extra. JavaScript is enabled because that page runs its player in script, and the view is
 * destroyed together with the activity.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Plays the YouTube video whose id is the extra "image", in YouTube's embedded player. */
public class YouTubePlayActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        setTitle("Video");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("image"));
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the page and its playback are released when the
        // screen closes.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
