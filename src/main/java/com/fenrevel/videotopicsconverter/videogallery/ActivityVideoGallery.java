/*
 * Lists the device's video folders from MediaStore in a grid and lets the user record a new clip
 * with a camera app. Recording builds a timestamped .mp4 path and keeps its file URI in outputUri,
 * which is also saved in the instance state. It then starts the capture with request code 2. When
 * the clip lasts over 1500 ms, its path is published in the static selectedVideoPath and the
 * activity finishes with RESULT_OK. The static pickMode is set to 1 by both onCreate and
 * loadGallery. The back key and the switch button check it to choose between closing the screen
 * and reloading the list.
 */
package com.fenrevel.videotopicsconverter.videogallery;

import ads.AdCounter;
import ads.AdState;
import ads.BannerSize;
import ads.LoadRequest;

import videofolder.FolderItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevel.videotopicsconverter.ActivityMainLauncher;
import com.fenrevel.videotopicsconverter.R;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ActivityVideoGallery extends Activity {
    /**
     * Points at the live activity. onDestroy clears it only when it still refers to that same
     * instance.
     */
    public static ActivityVideoGallery instance;
    /**
     * Written only after a recording passes the duration check, just before the activity finishes
     * with RESULT_OK.
     */
    public static String selectedVideoPath;
    /**
     * Starts at 2, but onCreate and loadGallery both set it to 1 before any handler reads it.
     */
    public static int pickMode = 2;
    TextView titleText;
    public FolderAdapter videoAdapter;
    public VideoGalleryQuery mediaAdapter;
    Cursor cursor;
    private String videoPath;
    GridView gridView;
    public Button switchButton;
    LinearLayout captureLayout;
    /**
     * File URI of the clip being recorded. onActivityResult reads the video path back from it.
     */
    private Uri outputUri;
    File outputDir;
    String outputPath;
    private AdState adManager;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Tints the background while a finger is down and clears it on release. Returning false lets
     * the click listener still fire.
     */
    private void applyButtonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Builds the folder list from every video row and binds it to the grid. The cursor is closed
     * before returning.
     */
    private void loadGallery() {

        System.gc();
        final String[] projection = {"bucket_id", "bucket_display_name", "_data"};
        // Rows arrive newest first, and a later row equal to a kept item is dropped. The kept item
        // therefore carries the first, newest path seen for it.
        this.cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
        final ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
        // Any reload returns to folder mode, which the back and switch handlers test.
        ActivityVideoGallery.pickMode = 1;

        try {
            // One entry per distinct bucket
            while (this.cursor != null && this.cursor.moveToNext()) {
                // Columns are read by position, so they must stay in the order of the projection:
                // bucket id, bucket name, path.
                final FolderItem folder = new FolderItem(this.cursor.getInt(0), this.cursor.getString(1), this.cursor.getString(2), false);
                if (!folders.contains(folder)) {
                    folders.add(folder);
                }
            }
            this.gridView = this.findViewById(R.id.video_gridview);
            // The adapter is replaced only when the query returned rows. Otherwise a toast is
            // shown and the grid keeps whatever adapter it had.
            if (this.cursor != null && this.cursor.getCount() > 0) {
                this.videoAdapter = new FolderAdapter(this, 0, folders);
                this.gridView.setAdapter(this.videoAdapter);
            } else {
                Toast.makeText(this, "No Media Files found.", Toast.LENGTH_SHORT).show();
            }
        } finally {
            // Safe to close here, because the adapter was given the FolderItem list, not the
            // cursor.
            if (this.cursor != null) {
                this.cursor.close();
            }
        }
    }

    /**
     * Puts a new screen-width banner into the container, replacing its old content. A load is
     * requested only when AdCounter.canRequestAds allows it.
     */
    private void setupAd() {
        adContainer = findViewById(R.id.adview_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        adView.setAdSize(getAdSize());
        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (AdCounter.canRequestAds(this)) {
            LoadRequest adRequest = new LoadRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Shown when a recording is too short. Yes starts a fresh recording exactly as the capture
     * tile does, and No just closes. The dialog cannot be cancelled, so the user must pick one.
     */
    public void showTooShortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("Video should be more than 1 second. Try Again");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                String outputStorage;
                // Above API 29 the folder goes under the public Movies directory. Otherwise it
                // sits at the external storage root. The folder name is the same in both cases.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    outputStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/CE_VideoToImage_Cam";
                } else {
                    outputStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_VideoToImage_Cam";
                }
                ActivityVideoGallery.this.outputDir = new File(outputStorage);
                if (!ActivityVideoGallery.this.outputDir.exists()) {
                    ActivityVideoGallery.this.outputDir.mkdirs();
                }
                // The millisecond timestamp gives each attempt its own file name, in the form
                // CE_VideoToImage_Cam_<millis>.mp4.
                ActivityVideoGallery.this.outputPath = ActivityVideoGallery.this.outputDir.getAbsolutePath() + "/CE_VideoToImage_Cam_" + System.currentTimeMillis() + ".mp4";
                final File f = new File(ActivityVideoGallery.this.outputPath);
                try {
                    // "output" is the extra the capture app reads for the target URI. outputUri is
                    // kept in a field, and in the saved state, because onActivityResult reads the
                    // path back from it.
                    final Intent takeVideoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
                    ActivityVideoGallery.this.outputUri = Uri.fromFile(f);
                    takeVideoIntent.putExtra("output", ActivityVideoGallery.this.outputUri);
                    ActivityVideoGallery.this.startActivityForResult(takeVideoIntent, 2);
                } catch (Exception e) {
                    Toast.makeText(ActivityVideoGallery.this, "There is some issue with Camera.", Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alertMsg = builder.create();
        alertMsg.setIcon(R.drawable.error_icon);
        alertMsg.show();
    }

    /**
     * Screen width in density-independent units. For example, 1440 px at density 3.5 gives (int)
     * 411.4 = 411. API 30 and above take the width from the current window bounds.
     */
    public BannerSize getAdSize() {
        DisplayMetrics outMetrics = this.getResources().getDisplayMetrics();
        float widthPixels = outMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = this.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return BannerSize.forWidth(this, adWidth);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The path comes from the outputUri field, not the result intent. It is restored
                // in onCreate when the activity was recreated while the camera was open.
                videoPath = outputUri.getPath().trim();
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The retriever is released before the duration string is parsed, so it is
                    // freed even when parsing then throws.
                    retriever.release();
                    long timeInMilliseconds = Long.parseLong(time);
                    // A clip must run longer than 1500 ms, so 1500 ms itself counts as too short.
                    // A missing duration makes parseLong throw, which shows the failure toast.
                    if (timeInMilliseconds > 1500) {
                        // The static path must be set before finish, so the caller can read it
                        // when it receives RESULT_OK.
                        ActivityVideoGallery.selectedVideoPath = videoPath;
                        this.setResult(RESULT_OK);
                        finish();
                    } else {
                        showTooShortDialog();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to record video. Try again.", Toast.LENGTH_LONG).show();
                }
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this, "Failed to record video. Try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // onCreate always sets pickMode to 1, so back normally closes the screen. Other modes
        // reload the folder list instead, which puts the mode back to 1.
        if (ActivityVideoGallery.pickMode == 1) {
            super.onBackPressed();
        } else {
            this.loadGallery();
            // Pressing back outside folder mode reloads the list and titles it "Gallery". The
            // switch button does the same reload but sets "Video".
            this.titleText.setText("Gallery");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable("outputUri");
        }
        setContentView(R.layout.video_gallery_activity);
        adManager = AdState.getInstance(this);
        ActivityVideoGallery.instance = this;
        this.gridView = this.findViewById(R.id.video_gridview);
        this.titleText = this.findViewById(R.id.title_text);
        this.switchButton = this.findViewById(R.id.switch_button);
        ActivityVideoGallery.pickMode = 1;
        captureLayout = this.findViewById(R.id.capture_nitem);
        this.applyButtonEffect(captureLayout);
        // Same capture steps as the Yes button of showTooShortDialog: make the folder, build a
        // timestamped path, store its URI and start the capture with request code 2.
        captureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String outputStorage;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    outputStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/CE_VideoToImage_Cam";
                } else {
                    outputStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_VideoToImage_Cam";
                }
                ActivityVideoGallery.this.outputDir = new File(outputStorage);
                if (!ActivityVideoGallery.this.outputDir.exists()) {
                    ActivityVideoGallery.this.outputDir.mkdirs();
                }
                ActivityVideoGallery.this.outputPath = ActivityVideoGallery.this.outputDir.getAbsolutePath() + "/CE_VideoToImage_Cam_" + System.currentTimeMillis() + ".mp4";
                final File f = new File(ActivityVideoGallery.this.outputPath);
                try {
                    final Intent takeVideoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
                    ActivityVideoGallery.this.outputUri = Uri.fromFile(f);
                    takeVideoIntent.putExtra("output", ActivityVideoGallery.this.outputUri);
                    ActivityVideoGallery.this.startActivityForResult(takeVideoIntent, 2);
                } catch (final Exception e) {
                    Toast.makeText(ActivityVideoGallery.this, "There is some issue with Camera.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // On every second visit the interstitial is shown in place of the banner
        if (!adManager.isAdFree()) {
            // The counter lives in AdCounter across visits and resets to 0 on reaching 2. Visits
            // alternate between a banner (count 1) and an interstitial (count 2), falling back to
            // a banner when no interstitial is loaded.
            AdCounter.videoGalleryVisits += 1;
            if (AdCounter.videoGalleryVisits >= 2) {
                if (ActivityMainLauncher.interstitialAd != null) {
                    ActivityMainLauncher.interstitialAd.show(this);
                } else {
                    setupAd();
                }
                AdCounter.videoGalleryVisits = 0;
            } else {
                setupAd();
            }
        }
        // In folder mode this closes the screen. Otherwise it reloads the folder list, which puts
        // pickMode back to 1.
        this.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityVideoGallery.pickMode == 1) {
                    ActivityVideoGallery.this.finish();
                } else {
                    ActivityVideoGallery.this.loadGallery();
                    ActivityVideoGallery.this.titleText.setText("Video");
                }
            }
        });
        // Runs last, once the grid, title and buttons have been looked up.
        this.loadGallery();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending recording's URI across recreation while the capture app is in front,
        // for onActivityResult to read.
        outState.putParcelable("outputUri", outputUri);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced this reference. It is cleared only when it
        // still points here.
        if (ActivityVideoGallery.instance == this) {
            ActivityVideoGallery.instance = null;
        }
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner is paused with the activity, and onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
