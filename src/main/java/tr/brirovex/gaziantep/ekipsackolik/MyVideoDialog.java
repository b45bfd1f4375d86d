/*
 * Full-screen player activity. onCreate reads the "url" extra, wires the close button to finish(),
 * attaches a MediaController anchored to the VideoView and starts playback at once, with no other
 * state kept between calls.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the "url" extra (a scanned code's video) in a VideoView; the close control ends the screen.
 */
public class MyVideoDialog extends AppCompatActivity {
    Activity m_activity;
    String url;
    VideoView videoView;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Read before the layout is set; if the extra is missing, url is null.
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.z_my_video_dialog);

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(m_activity);
        // Anchoring to the VideoView places the playback controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        // setVideoURI prepares in the background. Calling start right away is accepted, and
        // playback begins once preparation finishes.
        videoView.start();
    }
}
