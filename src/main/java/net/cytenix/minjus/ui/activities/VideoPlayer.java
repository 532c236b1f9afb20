/*
 * Shows a full-screen VideoView built in code, with a MediaController for play and seek, streams
 * the address passed in the starting intent, and ends the activity once playback finishes or
 * fails.
 */
package net.cytenix.minjus.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import net.cytenix.minjus.utils.Constants;

/**
 * Plays the video at the address in INTENT_ID_VIDEO_URL_STRING, and closes when it ends or fails.
 */
public class VideoPlayer extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the controller's buttons over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and finish a second time.
                finish();
                return true;
            }
        });

        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(Constants.INTENT_ID_VIDEO_URL_STRING)));
        // VideoView begins playback once the source is prepared.
        videoView.start();
    }
}
