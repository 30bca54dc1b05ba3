/*
 * Robolectric tests of ActivityGrabFrame opened on a fixed video path. setUp calls the VideoView's
 * prepared listener with a MediaPlayer whose getDuration returns 4000. The tests cover play and
 * pause with seek-bar sync, saving the frame at the paused position as a JPEG, the refusal toasts,
 * the back button, and whether the banner's AdView requests an ad online and offline.
 */
package com.fenrevel.videotopicsconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class GrabFrameTest {
    private static final String VIDEO = "/sdcard/DCIM/clip.mp4";
    private ActivityGrabFrame activity;
    private VideoView view;
    private ShadowVideoView video;
    private SeekBar seekBar;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(ActivityGrabFrame.class,
                new Intent(TestSupport.app(), ActivityGrabFrame.class).putExtra("videouripath", VIDEO)).setup().get();
        view = activity.findViewById(R.id.videoview);
        video = shadowOf(view);
        seekBar = activity.findViewById(R.id.seek_bar);
        video.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return 4000;
            }
        });
    }

    @Test
    public void playPauseAndSeekWhilePaused() {
        // The prepared duration in milliseconds must become the seek bar's maximum.
        assertEquals(4000, seekBar.getMax());
        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        view.seekTo(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // A seek during playback reaches the seek bar only after the looper runs its pending work.
        assertEquals(1200, seekBar.getProgress());

        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        seekBar.setProgress(2500);
        // While paused, moving the seek bar seeks the video to the same millisecond.
        assertEquals(2500, view.getCurrentPosition());
    }

    @Test
    public void captureWhilePausedSavesTheFrameAsJpeg() {
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The frame is registered at 2 000 000 microseconds, the unit MediaMetadataRetriever uses,
        // which is 2000 ms, the position the seek bar is then set to.
        ShadowMediaMetadataRetriever.addFrame(VIDEO, 2000000L, frame);
        seekBar.setProgress(2000);
        activity.findViewById(R.id.capture_button).performClick();

        String saved = activity.savedImagePath;
        // Expected name: myImage, then digits, then .jpg, in Pictures/MyVideoToImageConverter.
        assertTrue(saved.matches(".*/Pictures/MyVideoToImageConverter/myImage\\d+\\.jpg"));
        assertEquals("Image Saved: " + saved, ShadowToast.getTextOfLatestToast());
        // A width of 16 shows that the registered frame is what was saved.
        assertEquals(16, BitmapFactory.decodeFile(saved).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
    }

    @Test
    public void captureRefusedWhilePlayingOrWithoutFrame() {
        activity.findViewById(R.id.capture_button).performClick();
        // No frame is registered at position 0, so the first capture fails with the error toast.
        assertEquals("There is some issue. Pl. try again", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.play_btn).performClick();
        activity.findViewById(R.id.capture_button).performClick();
        // While playing, capture asks for a pause instead, and no path is stored in either case.
        assertEquals("Please. pause the Video To capture Image", ShadowToast.getTextOfLatestToast());
        assertNull(activity.savedImagePath);
    }

    @Test
    public void backButtonClosesAndOfflineBannerMakesNoRequest() {
        // The banner container's first child is an AdView, and while online it has been given a
        // request.
        assertTrue(((AdView) ((FrameLayout) activity.findViewById(R.id.banner_container)).getChildAt(0)).getRequest() != null);
        activity.actFinish(null);
        assertTrue(activity.isFinishing());

        TestSupport.setOnline(false);
        ActivityGrabFrame offline = Robolectric.buildActivity(ActivityGrabFrame.class,
                new Intent(TestSupport.app(), ActivityGrabFrame.class).putExtra("videouripath", VIDEO)).setup().get();
        // An activity built after going offline must leave its banner without a request.
        assertNull(((AdView) ((FrameLayout) offline.findViewById(R.id.banner_container)).getChildAt(0)).getRequest());
    }
}
