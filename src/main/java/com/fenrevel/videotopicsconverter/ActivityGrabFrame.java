/*
 * Plays one video chosen elsewhere and saves the frame at the paused position as a JPEG in a
 * public pictures folder. onCreate takes the path from the "videouripath" extra and wires the
 * controls. onPrepared sizes the seek bar to the duration in milliseconds and leaves the player
 * paused at 0. While the video plays, ProgressHandler moves the bar every 50 ms; while it is
 * paused, moving the bar seeks the video. Capture reads the frame with MediaMetadataRetriever and
 * hands it to saveImage, which writes the file and asks the media scanner to index it. A banner ad
 * sits in the layout and follows the activity's pause, resume and destroy.
 */
package com.fenrevel.videotopicsconverter;

import ads.BannerSize;
import ads.LoadRequest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import helpers.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityGrabFrame extends Activity implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    AdView adView;
    Button captureButton;
    SeekBar seekBar;
    View playButton;
    private VideoView videoView;
    /**
     * Set from the launching intent in onCreate. If togglePlayback throws, it is reset to null,
     * and after that the play button only shows the select-a-video toast.
     */
    private String videoPath = null;
    /**
     * Created with the activity, so the no-argument Handler binds to the looper of the
     * constructing thread, which is the main thread for an activity.
     */
    private ProgressHandler progressHandler = new ProgressHandler();
    /**
     * Duration in milliseconds, written by onPrepared and read by ProgressHandler to pause at the
     * end. Because it is static, the last prepared video's value is shared by every instance.
     */
    public static int videoDuration;
    static int startTime, endTime;
    /**
     * Full path of the most recent JPEG, built in saveImage and used for the success toast and the
     * media scan.
     */
    String savedImagePath;
    private FrameLayout adContainer;

    /**
     * Tints the background while the finger is down and clears it on release. Returning false
     * leaves the event unconsumed, so the view's click listener still fires.
     */
    private void setTouchFeedback(View btnScale) {

        btnScale.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.getBackground().setColorFilter(0xE0f47521, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }

        });
    }

    /**
     * Builds a new AdView on each call and clears the container first, so only one banner is
     * attached. The ad unit id comes from a string resource and the size from getAdSize.
     */
    private void setupAdView() {
        adContainer = findViewById(R.id.banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));
        adView.setAdSize(getAdSize());
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // No request is made while offline, and the empty banner stays in the container.
        if (AppState.isOnline(this)) {
            LoadRequest adRequest =
                    new LoadRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Pausing puts the bar and the player on the same position and shows the play icon. Starting
     * shows the pause icon and begins the ProgressHandler loop, which ends by itself once playback
     * stops.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            seekBar.setProgress(videoView.getCurrentPosition());
            videoView.seekTo(seekBar.getProgress());
            playButton.setBackgroundResource(R.drawable.ic_play_button);
        } else {
            videoView.start();
            seekBar.setProgress(videoView.getCurrentPosition());
            progressHandler.scheduleUpdate();
            playButton.setBackgroundResource(R.drawable.ic_pause);
        }
    }

    public void actFinish(View v) {
        finish();
    }

    /**
     * The banner width in density-independent pixels is the pixel width divided by density. For
     * example, 1080 px at density 2.75 gives (int) 392.7 = 392, which is passed to
     * BannerSize.forWidth.
     */
    public BannerSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int adWidth;
        float density = outMetrics.density;
        // From API 30 the current window's bounds are used; older levels use the display metrics
        // width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            adWidth = (int) (windowMetrics.getBounds().width() / density);
        } else {
            float widthPixels = outMetrics.widthPixels;
            adWidth = (int) (widthPixels / density);
        }
        return BannerSize.forWidth(this, adWidth);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Writes the frame as a JPEG at quality 90 under a MyVideoToImageConverter folder. The name
     * holds the current epoch milliseconds, so each capture gets a new file. It then toasts the
     * path and requests a media scan.
     */
    void saveImage(Bitmap capturedFrame) {
        try {
            File f;
            // Above API 29 the folder sits in the shared Pictures directory; on API 29 and below
            // it sits at the external storage root.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/MyVideoToImageConverter");
            } else {
                f = new File(Environment.getExternalStorageDirectory() + "/MyVideoToImageConverter");
            }
            // The mkdirs result is not checked. If the folder still does not exist, opening the
            // output stream throws and the catch below reports the failure.
            if (!f.exists()) {
                f.mkdirs();
            }
            String imagePath = "myImage" + System.currentTimeMillis() + ".jpg";
            savedImagePath = f + "/" + imagePath;
            File imageFile = new File(f, imagePath);
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // The try-with-resources block closes the stream even if compress or flush throws.
                capturedFrame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
        } catch (IOException e) {
            // Any IOException ends the save with a failure toast and no media scan.
            Toast.makeText(this, "There is some issue. Pl. try again", Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(this, "Image Saved: " + savedImagePath, Toast.LENGTH_LONG).show();
        try {
            // The scan makes the new file visible to media queries. The completion callback does
            // nothing, and any exception from the scan request is ignored because the file is
            // already written.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savedImagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_grabber_amit);
        setupAdView();
        videoView = findViewById(R.id.videoview);
        // The launcher puts the selected video path under this key.
        videoPath = getIntent().getStringExtra("videouripath");
        videoView.setVideoURI(Uri.parse(videoPath));
        // The seek bar range and the initial paused state are set only when the player reports
        // ready, in onPrepared.
        videoView.setOnPreparedListener(this);

        playButton = findViewById(R.id.play_btn);
        setTouchFeedback(playButton);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setBackgroundResource(R.drawable.ic_play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoPath == null) {
                    Toast.makeText(ActivityGrabFrame.this, "Pl. Select a Video.", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        togglePlayback();
                    } catch (Exception e) {
                        videoPath = null;
                    }
                }
            }
        });
        captureButton = findViewById(R.id.capture_button);
        setTouchFeedback(captureButton);
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Frames are taken only while paused, so getCurrentPosition matches the frame on
                // screen.
                if (videoView.isPlaying()) {
                    Toast.makeText(ActivityGrabFrame.this, "Please. pause the Video To capture Image", Toast.LENGTH_LONG).show();
                } else {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // The first attempt sets the source by path. If that throws, the file is
                        // opened and its descriptor is passed instead.
                        retriever.setDataSource(videoPath);
                    } catch (Exception e) {
                        try (FileInputStream inputStream = new FileInputStream(videoPath)) {
                            retriever.setDataSource(inputStream.getFD());
                        } catch (Exception ignored) {
                        }
                    }
                    // The player reports milliseconds but the retriever takes microseconds, so
                    // 2500 ms becomes 2,500,000 µs. The long literal keeps positions past
                    // 2,147,483 ms (about 35.8 minutes) from overflowing int.
                    long currentMicrosecond = videoView.getCurrentPosition() * 1000L;
                    // OPTION_CLOSEST asks for the exact frame. If that yields null, the nearest
                    // sync frame is tried, which may lie slightly off the position.
                    Bitmap bitmap = retriever.getFrameAtTime(currentMicrosecond, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (bitmap == null) {
                        bitmap = retriever.getFrameAtTime(currentMicrosecond, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    try {
                        // Released before saving, so the retriever is freed whether or not a frame
                        // was found.
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                    if (bitmap != null) {
                        saveImage(bitmap);
                    } else {
                        Toast.makeText(ActivityGrabFrame.this, "There is some issue. Pl. try again", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        try {
            // The banner is destroyed before super.onDestroy, and exceptions from it are ignored
            // so teardown always continues.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Stores the duration, fits the seek bar to it and resets both to 0. The start immediately
     * followed by pause leaves the player paused at the beginning, which is the state capture
     * needs.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        int duration = mp.getDuration();
        videoDuration = duration;
        startTime = 0;
        endTime = duration;
        videoView.seekTo(0);
        seekBar.setMax(duration);
        seekBar.setProgress(0);
        videoView.start();
        videoView.pause();
    }

    /**
     * The video moves only while paused. During playback ProgressHandler sets the bar from the
     * video's position, so those updates are not turned back into seeks.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!videoView.isPlaying()) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Keeps the seek bar in step with playback while the video plays
    private class ProgressHandler extends Handler {
        private boolean scheduled = false;
        private Runnable updateTask = new Runnable() {
            public void run() {
                scheduleUpdate();
            }
        };

        /**
         * The scheduled flag keeps at most one message queued, so a call made while one is pending
         * adds nothing.
         */
        private void scheduleUpdate() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message m) {
            // Clearing the flag first lets updateTask's scheduleUpdate queue the next message. For
            // example, playing at 1200 of 5000 ms re-posts after 50 ms. Reaching 5000 while still
            // playing pauses the player, shows the play icon and aligns bar and player. If the
            // video is already paused, the loop simply ends.
            scheduled = false;
            seekBar.setProgress(videoView.getCurrentPosition());
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoDuration) {
                postDelayed(updateTask, 50);
            } else if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setBackgroundResource(R.drawable.ic_play_button);
                seekBar.setProgress(videoView.getCurrentPosition());
                videoView.seekTo(seekBar.getProgress());
            }
        }
    }

}
