/*
 * Full-screen, screen-on player for a single video. onCreate sizes the CustomVideoView to the
 * display and sets its source from the videoPath extra, and the first onResume starts playback.
 * The activity finishes when the video completes, when the skip button is pressed, or when it
 * resumes after any pause.
 */
package com.alsalin.playvideo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alsalin.superwar.baidu.R;

public class VideoActivity extends Activity implements
        MediaPlayer.OnCompletionListener

{
    private Button passBtn = null;
    private CustomVideoView videoView;
    private DisplayMetrics dm;
    /**
     * Set once this video has started; a later onResume, after a pause, finishes the activity
     * instead of replaying.
     */
    private boolean play = false;

    private boolean isAbsolutePath(String path) {
        // An empty path gives false; only paths beginning with '/' are handed to the view, so
        // anything else leaves it with no source.
        return path.length() == 0 ? false : path.charAt(0) == '/';
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.customvideoview);

        passBtn = findViewById(R.id.PassBtn);
        passBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        videoView = findViewById(R.id.CustomVideoView);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Written before the first layout pass, so CustomVideoView.onMeasure already sees the
        // display size.
        CustomVideoView.WIDTH = dm.widthPixels;
        CustomVideoView.HEIGHT = dm.heightPixels;
        videoView.setOnCompletionListener(this);

        // Expects the videoPath extra that SuperwarHelper.playVideo puts on the Intent.
        Bundle mBundle = getIntent().getExtras();
        String videoPath = mBundle.getString("videoPath");

        if (isAbsolutePath(videoPath))
            videoView.setVideoPath(videoPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        play = true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Example: on launch, onResume runs with play false and starts the video; after the app
        // goes to the background, onPause sets play, and returning finishes the activity.
        if (!play) {
            videoView.start();
            play = true;
        } else {
            finish();
        }

    }

}
