/*
 * Drives the home-screen activity under Robolectric: each test builds it with launch(), clicks a
 * tile or button, and checks the started intent, permission request, toast or dialog. RatingPrefs
 * and AdState hold counters that persist across launches within one test. Permission handling is
 * tested by calling onRequestPermissionsResult directly with arrays from grants(). Store links
 * rely on resolves() registering handlers and on checkActivities(true), under which starting an
 * intent with no handler throws. This lets the tests tell which link the activity tries first and
 * whether it falls back to another.
 */
package com.fenrevel.videotopicsconverter;

import static com.fenrevel.videotopicsconverter.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.AdState;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenrevel.videotopicsconverter.imageoutput.ActivityImageOutput;
import com.fenrevel.videotopicsconverter.videogallery.ActivityVideoGallery;

import helpers.RatingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Each call builds a new activity instance, so two calls count as two launches.
     */
    private ActivityMainLauncher launch() {
        return Robolectric.buildActivity(ActivityMainLauncher.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns seven results, all 0 (granted), with PERMISSION_DENIED (-1) at index denied; a
     * negative argument leaves all seven granted. For example, grants(3) gives {0,0,0,-1,0,0,0}.
     */
    private static int[] grants(int denied) {
        int[] results = new int[7];
        if (denied >= 0) {
            results[denied] = -1;
        }
        return results;
    }

    /** The store app handles the intent, so starting it does not throw. */
    private static void resolves(String uri) {
        // Registers a handler for ACTION_VIEW on exactly this URI. This only matters once
        // checkActivities(true) is on.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void startShowsHomeScreenPreloadsInterstitialAndCountsLaunch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // The package's launcher entry must resolve to this activity.
        assertEquals(ActivityMainLauncher.class.getName(), app().getPackageManager().resolveActivity(main, 0).activityInfo.name);
        ActivityMainLauncher activity = launch();
        assertNotNull(activity.findViewById(R.id.ll_play_video));
        assertNotNull(activity.findViewById(R.id.btnMMoreApps));
        assertNotNull(ActivityMainLauncher.interstitialAd);
        // The launch count is persisted and rises by one per setup, so the second launch reads 2.
        assertEquals(1, RatingPrefs.getInstance(activity).getLaunchCount());
        launch();
        assertEquals(2, RatingPrefs.getInstance(activity).getLaunchCount());
    }

    @Test
    public void videoTileOpensGalleryForResultWhenPermitted() {
        // With every permission already held, the tile skips the request.
        TestSupport.grantAll();
        ActivityMainLauncher activity = launch();
        click(activity, R.id.ll_play_video);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityVideoGallery.class.getName(), started.intent.getComponent().getClassName());
        // The gallery opens for a result with request code 1111;
        // galleryResultOpensGrabFrameWithPickedPath covers how that result is handled.
        assertEquals(1111, started.requestCode);
    }

    @Test
    public void videoTileAsksPermissionsThenOpensTheTappedMode() {
        ActivityMainLauncher activity = launch();
        click(activity, R.id.ll_play_video);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without grants, the activity asks for only the first seven entries of PERMISSIONS, with
        // request code 7.
        assertEquals(7, request.requestCode);
        assertArrayEquals(java.util.Arrays.copyOf(TestSupport.PERMISSIONS, 7), request.requestedPermissions);

        // Once all seven are granted, the activity toasts and opens the mode that was tapped
        // before the request.
        activity.onRequestPermissionsResult(7, request.requestedPermissions, grants(-1));
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityVideoGallery.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyOneOfTheSevenGrantsIsRequired() {
        ActivityMainLauncher activity = launch();
        // Each pass denies exactly one of the seven. Every pass must toast the denial and start
        // nothing.
        for (int denied = 0; denied < 7; denied++) {
            activity.onRequestPermissionsResult(7, TestSupport.PERMISSIONS, grants(denied));
            assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // An empty results array and a different request code must both be ignored, so the toast
        // total stays at the seven denials.
        activity.onRequestPermissionsResult(7, TestSupport.PERMISSIONS, new int[0]);
        activity.onRequestPermissionsResult(8, TestSupport.PERMISSIONS, grants(-1));
        assertEquals(7, ShadowToast.shownToastCount());
    }

    @Test
    public void savedImagesTileOpensImageOutput() {
        TestSupport.grantAll();
        ActivityMainLauncher activity = launch();
        click(activity, R.id.ll_play_game);
        assertEquals(ActivityImageOutput.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ActivityMainLauncher asking = launch();
        // Denying one permission makes this second instance ask. After the grant it still opens
        // image output, so the tapped mode survives the request round trip.
        shadowOf(app()).denyPermissions("android.permission.CAMERA");
        click(asking, R.id.ll_play_game);
        asking.onRequestPermissionsResult(7, TestSupport.PERMISSIONS, grants(-1));
        assertEquals(ActivityImageOutput.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOpensChooserOfPlainText() {
        ActivityMainLauncher activity = launch();
        click(activity, R.id.btnMShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the start of the shared text is fixed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Awesome Video to Image Converter."));
    }

    @Test
    public void feedbackWritesMailWithSubject() {
        ActivityMainLauncher activity = launch();
        click(activity, R.id.btnMMail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertEquals("Feedback for Video-Image Converter", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensStoreOrWebPage() {
        ActivityMainLauncher activity = launch();
        // From here on, an intent with no handler throws instead of starting.
        shadowOf(app()).checkActivities(true);
        // Only the web page resolves, so the store URI must fail and the activity must fall back
        // to the web page.
        resolves("http://play.google.com/store/apps/details?id=com.fenrevel.videotopicsconverter");
        click(activity, R.id.btnMRateUs);
        assertEquals("http://play.google.com/store/apps/details?id=com.fenrevel.videotopicsconverter",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the store URI resolves as well, it is chosen first.
        resolves("market://details?id=com.fenrevel.videotopicsconverter");
        click(activity, R.id.btnMRateUs);
        assertEquals("market://details?id=com.fenrevel.videotopicsconverter", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsSearchesStoreOrWebPageAndNeverCrashes() {
        ActivityMainLauncher activity = launch();
        shadowOf(app()).checkActivities(true);
        // Nothing resolves here: no activity starts and the click must not throw.
        click(activity, R.id.btnMMoreApps);
        assertNull(shadowOf(activity).getNextStartedActivity());

        resolves("https://play.google.com/store/apps/developer?id=FenreVel");
        click(activity, R.id.btnMMoreApps);
        assertEquals("https://play.google.com/store/apps/developer?id=FenreVel", shadowOf(activity).getNextStartedActivity().getDataString());

        resolves("market://search?q=pub:FenreVel");
        click(activity, R.id.btnMMoreApps);
        assertEquals("market://search?q=pub:FenreVel", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptAfterTwoSavedImagesAndTwoLaunches() {
        TestSupport.media();
        // Two saved images meet the image condition, but the first launch alone still shows no
        // prompt.
        AdState.getInstance(app()).setImageCount(2);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ActivityMainLauncher activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Showing the prompt resets the launch count to zero.
        assertEquals(0, RatingPrefs.getInstance(app()).getLaunchCount());

        // Accepting marks the app rated and opens the store URI. checkActivities is off in this
        // test, so the intent starts even without a handler.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RatingPrefs.getInstance(app()).isRated());
        assertEquals("market://details?id=com.fenrevel.videotopicsconverter", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptNeedsEveryCondition() {
        RatingPrefs prefs = RatingPrefs.getInstance(app());
        // Each block breaks one condition while the others hold: first only one image, then
        // offline, then already rated.
        AdState.getInstance(app()).setImageCount(1);
        prefs.setLaunchCount(5);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AdState.getInstance(app()).setImageCount(2);
        TestSupport.setOnline(false);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestSupport.setOnline(true);
        prefs.setRated(true);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Three launches from 5 reach 8, so the count was never reset, which shows no prompt
        // appeared.
        assertEquals(8, prefs.getLaunchCount());
    }

    @Test
    public void galleryResultOpensGrabFrameWithPickedPath() {
        TestSupport.grantAll();
        ActivityMainLauncher activity = launch();
        click(activity, R.id.ll_play_video);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The gallery hands back its choice through this static field rather than through the
        // result intent, which is null here.
        ActivityVideoGallery.selectedVideoPath = "/sdcard/Movies/clip.mp4";
        // A cancelled result starts nothing.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, null);
        Intent grab = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGrabFrame.class.getName(), grab.getComponent().getClassName());
        // The grab screen receives the path under "videouripath".
        assertEquals("/sdcard/Movies/clip.mp4", grab.getStringExtra("videouripath"));
    }
}
