/*
 * Streams the video whose address arrives in the "image" extra and starts playback as soon as the
 * screen opens. A progress bar shows until the player reports it is prepared. The stop and play
 * buttons pause and resume the same view, and the continuous button reloads the address and starts
 * again. Both onCreate and that button set isContinuously to true, so the completion listener
 * restarts playback each time it ends.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.galbeno.newgolden_teacher_newdemo.R;

public class PlayVideoActivity extends AppCompatActivity {

    private VideoView vv;
    private MediaController mediacontroller;
    private Uri uri;
    private boolean isContinuously = false;
    private ProgressBar progressBar;
    private Button btnstop,btnplay,btncontinuously,btnonce;
    String url;
    Button btn1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        progressBar = (ProgressBar) findViewById(R.id.progrss);
        btncontinuously = (Button) findViewById(R.id.btnconti);
        btnstop = (Button) findViewById(R.id.btnstop);
        btnplay = (Button) findViewById(R.id.btnplay);

        vv = (VideoView) findViewById(R.id.vv);

        mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(vv);

        // The address is parsed once here and reused by the continuous button.
        uri = Uri.parse(getIntent().getExtras().getString("image"));

        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // After completion the player is restarted, so while isContinuously is true the
                // video replays in a loop.
                if (isContinuously) {
                    vv.start();
                }
            }
        });

        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vv.pause();
            }
        });
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vv.start();
            }
        });

        btncontinuously.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinuously = true;
                progressBar.setVisibility(View.VISIBLE);
                // Setting the URI again makes the view prepare the source anew, so the progress
                // bar stays up until onPrepared hides it.
                vv.setMediaController(mediacontroller);
                vv.setVideoURI(uri);
                vv.requestFocus();
                vv.start();
            }
        });

        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
            }
        });
        setTitle("Video");
        // Looping is on from the start, and the initial load repeats the continuous button's
        // steps.
        isContinuously = true;
        progressBar.setVisibility(View.VISIBLE);
        vv.setMediaController(mediacontroller);
        vv.setVideoURI(uri);
        vv.requestFocus();
        vv.start();
    }
}
