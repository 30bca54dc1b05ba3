/*
 * Serves as the home screen that routes the user into frame capture from a video or into the
 * saved-image view, gated by runtime permissions. A tap records the mode in pickerMode, then
 * either opens it directly or requests permissions with request code 7. onRequestPermissionsResult
 * then opens the recorded mode if the required grants came back. Video mode goes through the
 * gallery for result 1111, and onActivityResult reads the gallery's static path and starts the
 * frame grabber. onCreate also starts the ads SDK, preloads an interstitial into a static field,
 * counts launches for a rating prompt, and wires the share, feedback, rate and more-apps buttons.
 */
package com.fenrevel.videotopicsconverter;

import ads.AdFailure;
import ads.FullScreenCallback;
import ads.LoadFailure;
import ads.LoadRequest;

import adsinit.InitListener;
import adsinit.InitStatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrevel.videotopicsconverter.imageoutput.ActivityImageOutput;
import com.fenrevel.videotopicsconverter.videogallery.ActivityVideoGallery;
import com.google.android.gms.ads.MobileAds;

import helpers.AppState;
import helpers.RatingPrefs;

import interstitial.FullScreenAd;
import interstitial.FullScreenAdLoadCallback;

public class ActivityMainLauncher extends Activity {

    /**
     * Set to each newly created activity in onCreate and never cleared here.
     */
    public static ActivityMainLauncher instance;
    /**
     * Holds a loaded interstitial or null. It becomes null after a load failure, a dismissal or a
     * failed show; only dismissal starts a new load.
     */
    public static FullScreenAd interstitialAd;

    LinearLayout videoLayout, imageLayout;
    Button shareButton, feedbackButton, rateButton, moreAppsButton;
    private String selectedVideoPath;

    /**
     * Persistent launch and usage counters plus the rated flag that drive the rating prompt,
     * obtained in onCreate.
     */
    private RatingPrefs launchCounter;

    /**
     * 1 selects video capture and any other value selects the image output screen. It is kept in a
     * field so the permission callback can open the mode the user tapped.
     */
    int pickerMode = 1;

    /**
     * Request code 7 is matched in onRequestPermissionsResult, and the order of each array fixes
     * the grantResults indices read there. From API 33 the three media-read permissions replace
     * the read and write storage pair.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO",
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.CAMERA",
                    "android.permission.WAKE_LOCK",
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE"}, 7);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WAKE_LOCK", "android.permission.CAMERA", "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE"}, 7);
        }
    }

    /**
     * Darkens the background while pressed and clears it on release. Returning false lets the
     * click listener still run.
     */
    private void setTouchFeedback(View btnScale) {

        btnScale.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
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
     * Each checkSelfPermission result is compared with PERMISSION_GRANTED, and true needs every
     * value for the running API level to be granted. From API 33 the WRITE_EXTERNAL_STORAGE value
     * held in writeStoragePermission is not consulted.
     */
    public boolean hasPermissions() {
        int writeStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int wakelockPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WAKE_LOCK");
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA");
        int internetPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.INTERNET");
        int networkPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_NETWORK_STATE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int readPermissionVideo = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_VIDEO");
            int readPermissionAudio = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_AUDIO");
            int readPermissionImages = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_IMAGES");

            return readPermissionVideo == PackageManager.PERMISSION_GRANTED &&
                    readPermissionAudio == PackageManager.PERMISSION_GRANTED &&
                    readPermissionImages == PackageManager.PERMISSION_GRANTED &&
                    wakelockPermission == PackageManager.PERMISSION_GRANTED &&
                    cameraPermission == PackageManager.PERMISSION_GRANTED &&
                    internetPermission == PackageManager.PERMISSION_GRANTED &&
                    networkPermission == PackageManager.PERMISSION_GRANTED;
        } else {
            int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
            return writeStoragePermission == PackageManager.PERMISSION_GRANTED &&
                    readPermission == PackageManager.PERMISSION_GRANTED &&
                    wakelockPermission == PackageManager.PERMISSION_GRANTED &&
                    cameraPermission == PackageManager.PERMISSION_GRANTED &&
                    internetPermission == PackageManager.PERMISSION_GRANTED &&
                    networkPermission == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Loads asynchronously with the application context. On success the ad is stored and given its
     * event callback; on failure the field is cleared.
     */
    public void loadInterstitialAd() {
        FullScreenAd.load(this.getApplicationContext(), this.getString(R.string.admob_interstitial), new LoadRequest.Builder().build(), new FullScreenAdLoadCallback() {
            @Override
            public void onLoaded(FullScreenAd ad) {
                interstitialAd = ad;
                // Set the full-screen callback to handle ad events
                interstitialAd.setCallback(new FullScreenCallback() {
                    @Override
                    public void onImpression() {
                    }

                    @Override
                    public void onDismissed() {
                        // Dismissal clears the field and starts loading a replacement; this is the
                        // only callback that reloads.
                        interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onClicked() {
                    }

                    @Override
                    public void onShowFailed(AdFailure adError) {
                        // A failed show only clears the field and requests no new load.
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onFailed(LoadFailure loadAdError) {
                interstitialAd = null;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 1 opens the video gallery for a result that onActivityResult handles under 1111. Any other
     * value starts the image output screen without expecting a result.
     */
    public void openSelectedMode(int pickerModeType) {
        if (pickerModeType == 1) {
            Intent videoPickerIntent = new Intent(this, ActivityVideoGallery.class);
            this.startActivityForResult(videoPickerIntent, 1111);
        } else {
            Intent imageOutputIntent = new Intent(this, ActivityImageOutput.class);
            this.startActivity(imageOutputIntent);
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Rate Now saves the rated
     * flag before opening the store. It tries the market: scheme first and falls back to the web
     * page when no app handles that scheme.
     */
    public void showRatingDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Rating!");
        dialog.setCancelable(false);
        dialog.setMessage("Please Rate us in Play Store.");

        dialog.setPositiveButton("Rate Now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        launchCounter.setRated(true);
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.fenrevel.videotopicsconverter")));
                        } catch (ActivityNotFoundException e2) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.fenrevel.videotopicsconverter")));
                        }
                    }
                });
        dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            // Later changes nothing. onCreate has already reset the launch count, so the prompt
            // can return after further launches.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertRatingDialog = dialog.create();
        alertRatingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code 3333 closes this screen as well.
        if (requestCode == 3333 && resultCode == RESULT_OK) {
            finish();
        }
        // The chosen path is read from ActivityVideoGallery's static field, not from the result
        // intent. The grabber receives it under "videouripath" with request 2222, whose result is
        // not acted on here.
        if (resultCode == RESULT_OK && requestCode == 1111) {
            selectedVideoPath = ActivityVideoGallery.selectedVideoPath;
            try {
                Intent intent = new Intent(this, ActivityGrabFrame.class);
                intent.putExtra("videouripath", selectedVideoPath);
                startActivityForResult(intent, 2222);
            } catch (Exception e) {
                Toast.makeText(this, "Selected video not supported.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_topic_role_choose);

        // The init listener is empty, so nothing waits for initialization before the interstitial
        // load below starts.
        MobileAds.initialize(this, new InitListener() {
            @Override
            public void onComplete(InitStatus status) {
            }
        });
        instance = this;
        // The shared AppState counters restart from zero each time this activity is created.
        AppState.eventCount = 0;
        AppState.actionCount = 0;
        AppState.viewCount = 0;
        launchCounter = RatingPrefs.getInstance(this);
        loadInterstitialAd();

        videoLayout = findViewById(R.id.ll_play_video);
        imageLayout = findViewById(R.id.ll_play_game);

        setTouchFeedback(videoLayout);
        setTouchFeedback(imageLayout);

        shareButton = findViewById(R.id.btnMShare);
        feedbackButton = findViewById(R.id.btnMMail);
        rateButton = findViewById(R.id.btnMRateUs);
        moreAppsButton = findViewById(R.id.btnMMoreApps);

        setTouchFeedback(shareButton);
        setTouchFeedback(feedbackButton);
        setTouchFeedback(rateButton);
        setTouchFeedback(moreAppsButton);

        // Each entry stores its mode before the permission check, so a later grant opens the same
        // mode.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pickerMode = 1;
                if (hasPermissions()) {
                    openSelectedMode(pickerMode);
                } else {
                    requestPermissions();
                }
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pickerMode = 2;
                if (hasPermissions()) {
                    openSelectedMode(pickerMode);
                } else {
                    requestPermissions();
                }
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Composes a mail with a preset subject. Any failure, such as no app handling
                    // SENDTO, is swallowed and the tap does nothing.
                    Intent emailIntent = new Intent("android.intent.action.SENDTO");
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra("android.intent.extra.SUBJECT", "Feedback for Video-Image Converter");
                    emailIntent.setData(Uri.parse("mailto:support@app.example"));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emailIntent);
                } catch (Exception ignored) {
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares a short text with the store page through the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareText = "Awesome Video to Image Converter.\nhttps://play.google.com/store/apps/details?id=com.fenrevel.videotopicsconverter";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sendIntent, "Share Video-Image Converter with others."));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the same market-then-web fallback as the rating dialog, but this path does
                // not set the rated flag.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.fenrevel.videotopicsconverter")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.fenrevel.videotopicsconverter")));
                }
            }
        });

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The outer catch also swallows a failure of the web fallback.
                try {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:FenreVel")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=FenreVel")));
                    }
                } catch (Exception e2) {
                }
            }
        });

        // The incremented count is saved before the check. The first creation stores 1 and skips
        // the prompt. The second stores 2 and shows the prompt if the device is online, the app is
        // not yet rated and the usage count is at least 2. The count then resets to 0, so two more
        // creations are needed before the prompt can appear again.
        launchCounter.setLaunchCount(launchCounter.getLaunchCount() + 1);
        if (AppState.isOnline(this) && launchCounter.getLaunchCount() >= 2 && !launchCounter.isRated() && launchCounter.getUsageCount() >= 2) {
            showRatingDialog();
            launchCounter.setLaunchCount(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as from an interrupted request, is ignored. Indices below follow
        // the order used in requestPermissions.
        if (requestCode == 7 && grantResults.length > 0) {
            // On API 33 and up all seven results must be granted. For example, a denied camera
            // request shows "Permission Denied" and opens nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean readExternalVideoStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalAudioStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalImageStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean cameraPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                boolean wakelockPermission = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                boolean internetPermission = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                boolean networkPermission = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                if (readExternalVideoStorage && readExternalAudioStorage && readExternalImageStorage && cameraPermission && wakelockPermission && internetPermission && networkPermission) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    openSelectedMode(pickerMode);
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            } else {
                // Below API 33 the indices are write storage, read storage, wake lock, camera,
                // internet and network state.
                boolean writeExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                // The wake lock result is read but not required
                boolean wakelockPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean cameraPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                boolean internetPermission = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                boolean networkPermission = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                if (writeExternalStorage && readExternalStorage && cameraPermission && internetPermission && networkPermission) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    openSelectedMode(pickerMode);
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
