/*
 * Exercises the saved-image screen under Robolectric: each test seeds JPEG files and matching rows
 * in the test MediaStore through saved(), builds the activity, then drives its grid, per-image
 * dialog and pick button. Each test then checks the intents, dialogs, toasts and stored counts
 * that follow. setUp must run first, because TestSupport.reset() clears the app's static state and
 * TestSupport.media() registers the provider the activity reads from. open() runs the full
 * create-to-resume lifecycle, and tap() clicks a grid position and returns the dialog shown last.
 */
package com.fenrevel.videotopicsconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenrevel.videotopicsconverter.imageoutput.ActivityImageOutput;

import helpers.RatingPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageOutputTest {
    /**
     * MediaStore provider registered fresh for each test; its rows decide what the screen lists.
     */
    private TestSupport.MediaProvider media;

    @Before
    public void setUp() {
        TestSupport.reset();
        media = TestSupport.media();
    }

    /** Writes a saved image and its MediaStore row. */
    private String saved(String name, long taken) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyVideoToImageConverter");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        media.addImage(file.getPath(), file.length(), taken);
        return file.getPath();
    }

    private static ActivityImageOutput open() {
        return Robolectric.buildActivity(ActivityImageOutput.class).setup().get();
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridview);
    }

    /**
     * The item click passes position as both position and id, with no view. The returned dialog is
     * simply the latest one shown, so callers must read it before anything else opens a dialog.
     */
    private static Dialog tap(ActivityImageOutput activity, int position) {
        grid(activity).performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsSavedImagesNewestFirstAndStoresCount() throws Exception {
        // Only two rows should be listed. other.jpg lies outside the app folder and empty.jpg has
        // size 0, so both are excluded. newer (taken 200) must come before older (taken 100).
        String older = saved("myImage1.jpg", 100);
        String newer = saved("myImage2.jpg", 200);
        media.addImage("/sdcard/DCIM/other.jpg", 500, 300);
        media.addImage("/sdcard/Pictures/MyVideoToImageConverter/empty.jpg", 0, 400);
        ActivityImageOutput activity = open();
        GridView grid = grid(activity);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, ((imagelist.ImageItem) grid.getAdapter().getItem(0)).path);
        assertEquals(older, ((imagelist.ImageItem) grid.getAdapter().getItem(1)).path);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty).getVisibility());
        // The usage count stored in RatingPrefs equals the number of listed images.
        assertEquals(2, RatingPrefs.getInstance(activity).getUsageCount());
        // Cells are square, with side widthPixels / columns using integer division; if columns
        // were 3, 480 px would give 160. Both the cell's layout width and its thumbnail bitmap
        // must match that side.
        int side = activity.getResources().getDisplayMetrics().widthPixels / ActivityImageOutput.columns;
        ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
        assertEquals(side, cell.getLayoutParams().width);
        assertEquals(side, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        assertEquals(side, ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void noImagesShowsEmptyLayout() {
        ActivityImageOutput activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, grid(activity).getVisibility());
        assertEquals("No Image Found.", ShadowToast.getTextOfLatestToast());
        // actFinish is called directly with a null view, so it must not touch its argument.
        activity.actFinish(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogViewsEditsAndSharesTheTappedImage() throws Exception {
        saved("myImage1.jpg", 100);
        // Taken at 50, this image is older than the one taken at 100, so it sits at position 1.
        String path = saved("myImage2.jpg", 50);
        ActivityImageOutput activity = open();
        tap(activity, 1).findViewById(R.id.view_button).performClick();
        assertEquals(1, ActivityImageOutput.selectedPosition);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.fromFile(new File(path)), view.getData());

        tap(activity, 1).findViewById(R.id.edit_button).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivitEditImage.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(path, edit.intent.getStringExtra("imagePath"));
        // The editor is started for a result with request code 3333 and receives the file path,
        // not a content URI.
        assertEquals(3333, edit.requestCode);

        tap(activity, 1).findViewById(R.id.share_button).performClick();
        // Sharing goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteConfirmedRemovesFileAndRowAndRescans() throws Exception {
        String path = saved("myImage1.jpg", 100);
        ActivityImageOutput activity = open();
        tap(activity, 0).findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file and row are only gone once queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(path).exists());
        assertEquals(0, media.count("images"));
        // The scan request can arrive after the looper idles. The test therefore polls up to 100
        // times at 20 ms, about two seconds, before asserting.
        for (int i = 0; i < 100 && !ShadowMediaScannerConnection.getSavedPaths().contains(path); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void pickedImageOpensEditorAndEditorResultReloads() throws Exception {
        String path = saved("myImage1.jpg", 100);
        ActivityImageOutput activity = open();
        activity.findViewById(R.id.pick_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(path, edit.intent.getStringExtra("imagePath"));

        // This image is added after the screen loaded, so a count of 2 proves the editor's OK
        // result triggered a reload.
        saved("myImage2.jpg", 200);
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid(activity).getAdapter().getCount());
    }
}
