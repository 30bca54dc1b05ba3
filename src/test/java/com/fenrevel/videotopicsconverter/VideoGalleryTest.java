/*
 * Tests the video picker activity: the folder list built from video rows in the test MediaStore,
 * entering a folder and backing out, and picking a video. It also covers recording a clip through
 * the camera intent and the banner or interstitial ad shown on entry. The chosen path is read back
 * from the static ActivityVideoGallery.selectedVideoPath. Recording tests use startRecording to
 * read the output path from the capture intent and attach a duration to it with
 * ShadowMediaMetadataRetriever. They then deliver a result so the activity can judge the clip's
 * length.
 */
package com.fenrevel.videotopicsconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrevel.videotopicsconverter.videogallery.ActivityVideoGallery;
import com.fenrevel.videotopicsconverter.videogallery.FolderAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryTest {
    private TestSupport.MediaProvider media;

    @Before
    public void setUp() {
        TestSupport.reset();
        media = TestSupport.media();
    }

    private static ActivityVideoGallery open() {
        return Robolectric.buildActivity(ActivityVideoGallery.class).setup().get();
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.video_gridview);
    }

    /**
     * Builds a new cell view from the grid's current adapter, so it reflects whichever list,
     * folders or videos, is showing.
     */
    private static TextView cell(Activity activity, int position) {
        GridView grid = grid(activity);
        return (TextView) grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void folderListHasOneCellPerBucketNewestFirst() {
        // Buckets are ordered by their newest video: WhatsApp's 300 beats Camera's 200, and the
        // two Camera rows collapse into one cell.
        media.addVideo(1, "Camera", "/sdcard/DCIM/a.mp4", 100);
        media.addVideo(2, "WhatsApp", "/sdcard/WhatsApp/b.mp4", 300);
        media.addVideo(1, "Camera", "/sdcard/DCIM/c.mp4", 200);
        ActivityVideoGallery activity = open();
        assertEquals(2, grid(activity).getAdapter().getCount());
        assertEquals("WhatsApp", cell(activity, 0).getText().toString());
        assertEquals("Camera", cell(activity, 1).getText().toString());
    }

    @Test
    public void emptyMediaStoreSaysNoMediaFiles() {
        open();
        assertEquals("No Media Files found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFolderPickVideoAndBackToFolders() {
        // Camera's newest clip at 200 outranks Other's 50, so Camera is cell 0.
        media.addVideo(1, "Camera", "/sdcard/DCIM/old.mp4", 100);
        media.addVideo(1, "Camera", "/sdcard/DCIM/new.mp4", 200);
        media.addVideo(2, "Other", "/sdcard/Other/x.mp4", 50);
        ActivityVideoGallery activity = open();
        cell(activity, 0).performClick();
        // Opening a folder sets pickMode to 2, shows the bucket name as title and swaps the grid
        // to mediaAdapter.
        assertEquals(2, ActivityVideoGallery.pickMode);
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertTrue(grid(activity).getAdapter() == activity.mediaAdapter);
        assertEquals(2, activity.mediaAdapter.getCount());
        assertEquals("new.mp4", cell(activity, 0).getText().toString());

        // Back inside a folder returns to the folder list; only back from the list finishes the
        // screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(grid(activity).getAdapter() instanceof FolderAdapter);
        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ActivityVideoGallery picking = open();
        cell(picking, 0).performClick();
        // Inside Camera, position 1 is the older clip, because the newest comes first.
        cell(picking, 1).performClick();
        assertEquals("/sdcard/DCIM/old.mp4", ActivityVideoGallery.selectedVideoPath);
        assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
        assertTrue(picking.isFinishing());
    }

    /** Taps record and gives the target file a clip of the given duration in ms; returns the capture intent. */
    private static Intent startRecording(ActivityVideoGallery activity, String duration) {
        activity.findViewById(R.id.capture_nitem).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The output location comes from the "output" extra as a file URI.
        String path = ((Uri) capture.getParcelableExtra("output")).getPath();
        if (duration != null) {
            // With a null duration no metadata is added; the cancelled and failed captures use
            // this.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        return capture;
    }

    /** Records as startRecording does and answers with the given result code. */
    private static Intent record(ActivityVideoGallery activity, String duration, int resultCode) {
        Intent capture = startRecording(activity, duration);
        shadowOf(activity).receiveResult(capture, resultCode, null);
        return capture;
    }

    @Test
    public void recordingLongerThanOneAndHalfSecondsIsPicked() {
        ActivityVideoGallery activity = open();
        // 1501 ms passes, while 1500 fails in shortFailedAndCancelledRecordings, so a clip must be
        // strictly longer than 1500 ms.
        Intent capture = record(activity, "1501", Activity.RESULT_OK);
        assertEquals("android.media.action.VIDEO_CAPTURE", capture.getAction());
        String path = ((Uri) capture.getParcelableExtra("output")).getPath();
        assertTrue(path.contains("/Movies/CE_VideoToImage_Cam/CE_VideoToImage_Cam_"));
        assertEquals(path, ActivityVideoGallery.selectedVideoPath);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingReturnsToRecreatedScreen() {
        ActivityController<ActivityVideoGallery> controller = Robolectric.buildActivity(ActivityVideoGallery.class).setup();
        String path = ((Uri) startRecording(controller.get(), "2000").getParcelableExtra("output")).getPath();
        ActivityVideoGallery recreated = controller.recreate().get();
        // Request code 2 is delivered to the recreated instance, which must still know the output
        // path, so that path survives recreation.
        shadowOf(recreated).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(path, ActivityVideoGallery.selectedVideoPath);
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void shortFailedAndCancelledRecordings() {
        ActivityVideoGallery activity = open();
        record(activity, "1500", Activity.RESULT_OK);
        assertFalse(activity.isFinishing());
        // A clip that is too short leaves the screen open with an Info dialog; its positive button
        // starts recording again.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.media.action.VIDEO_CAPTURE", shadowOf(activity).getNextStartedActivity().getAction());

        ShadowToast.reset();
        // Cancelling is silent, while any other non-OK code (5 here) shows a failure toast.
        record(activity, null, Activity.RESULT_CANCELED);
        assertNull(ShadowToast.getLatestToast());
        record(activity, null, 5);
        assertEquals("Failed to record video. Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchButtonClosesInFolderList() {
        ActivityVideoGallery activity = open();
        activity.findViewById(R.id.switch_button).performClick();
        assertTrue(activity.isFinishing());
    }

    private static AdView banner(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.adview_container);
        // A banner, when present, is the container's first child; an empty container means no
        // banner.
        return container.getChildCount() == 0 ? null : (AdView) container.getChildAt(0);
    }

    @Test
    public void bannerThenInterstitialOnSecondVisit() {
        // Building the launcher first preloads the interstitial.
        Robolectric.buildActivity(ActivityMainLauncher.class).setup();
        // The first visit gets a banner with a loaded request.
        assertNotNull(banner(open()).getRequest());
        interstitial.FullScreenAd preloaded = ActivityMainLauncher.interstitialAd;
        // The second visit gets no banner, because the preloaded interstitial is shown instead.
        assertNull(banner(open()));
        // Shown and dismissed, so the launcher loaded a fresh one.
        assertTrue(preloaded != ActivityMainLauncher.interstitialAd);

        TestSupport.setOnline(false);
        // Offline, the banner view is still added but gets no request.
        assertNull(banner(open()).getRequest());
        ActivityMainLauncher.interstitialAd = null;
        // With no interstitial loaded, this visit falls back to a banner.
        assertNotNull(banner(open()));
    }

    @Test
    public void adFreeShowsNoAd() {
        // The ad_free flag in app_prefs removes the banner on both the first and second visits.
        TestSupport.app().getSharedPreferences("app_prefs", 0).edit().putBoolean("ad_free", true).commit();
        assertNull(banner(open()));
        assertNull(banner(open()));
    }
}
