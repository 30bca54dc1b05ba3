/*
 * Robolectric tests of ActivitEditImage, driven through its views. setUp writes a 60 x 40 JPEG
 * whose EXIF orientation marks it as turned by 90 degrees, launches the activity with that path,
 * and idles the main looper. The tests click the effect, rotate, colour, panel and save buttons,
 * then check the bitmap shown in the TouchImageView, its matrix, its background, and the saved
 * file. shown(), effect() and touch() read the displayed bitmap, click and drain the looper, and
 * build multi-pointer MotionEvents.
 */
package com.fenrevel.videotopicsconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import helpers.ImageEffects;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditImageTest {
    private ActivitEditImage activity;
    private TouchImageView imageView;

    /** A 60 x 40 image stored turned by 90 degrees. */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        File file = new File(TestSupport.app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Writes the orientation tag back into the file, so the activity reads the image as
        // turned.
        exif.saveAttributes();
        activity = Robolectric.buildActivity(ActivitEditImage.class,
                new Intent(TestSupport.app(), ActivitEditImage.class).putExtra("imagePath", file.getPath())).setup().get();
        // Runs the main looper's pending messages before the tests look at the view.
        shadowOf(Looper.getMainLooper()).idle();
        imageView = activity.findViewById(R.id.effectedImageView);
    }

    private Bitmap shown() {
        // The cast requires that the view's drawable is a BitmapDrawable.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private void effect(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets any work the click posted finish before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTurnedImageInSquareOfSmallerScreenSideWithPreviews() {
        int side = imageView.getLayoutParams().width;
        assertEquals(side, imageView.getLayoutParams().height);
        // Expected side is the smaller screen dimension minus 35; e.g. 320 x 470 gives 285.
        assertEquals(Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) - 35, side);
        Bitmap loaded = shown();
        assertEquals(side, loaded.getHeight());
        // Turned by 90 degrees, the 60 x 40 image is 40 wide and 60 high, so fitting it into the
        // square gives a height of side and a width of two thirds of it, within 1 for rounding;
        // side 285 gives 285 x 190.
        assertEquals(side * 2 / 3, loaded.getWidth(), 1);

        Bitmap original = ((BitmapDrawable) activity.findViewById(R.id.ImEffect1).getBackground()).getBitmap();
        Bitmap inverted = ((BitmapDrawable) activity.findViewById(R.id.ImEffect2).getBackground()).getBitmap();
        // The second preview must equal the first with its RGB channels flipped and its alpha
        // kept, as XOR with 0x00FFFFFF does.
        assertEquals(original.getPixel(1, 1) ^ 0x00FFFFFF, inverted.getPixel(1, 1));
    }

    @Test
    public void effectsStartFromTheLoadedImage() {
        // Robolectric's default graphics keep no pixels through scaling, so the loaded image is set here.
        Bitmap loaded = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        loaded.eraseColor(Color.rgb(200, 40, 10));
        // The test relies on the effects starting from this field, so known pixels can be
        // compared.
        activity.scaledBitmap = loaded;
        int corner = loaded.getPixel(5, 5);
        effect(R.id.ImEffect2);
        // XOR flips each colour channel: rgb(200, 40, 10) becomes rgb(55, 215, 245), with alpha
        // unchanged.
        assertEquals(corner ^ 0x00FFFFFF, shown().getPixel(5, 5));
        effect(R.id.ImEffect3);
        int grey = shown().getPixel(5, 5);
        // Equal channels mean grey; weights 30/59/11 would give (6000 + 2360 + 110) / 100 = 84,
        // below 128.
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        assertTrue(Color.red(grey) < 128);
        effect(R.id.ImEffect1);
        // Effect 1 must show the loaded image unchanged.
        assertEquals(corner, shown().getPixel(5, 5));
        // ImEffect4 to ImEffect20 are found by name, and each effect must keep the 20-pixel width
        // of the source.
        for (int n = 4; n <= 20; n++) {
            effect(activity.getResources().getIdentifier("ImEffect" + n, "id", activity.getPackageName()));
            assertEquals(loaded.getWidth(), shown().getWidth());
        }
    }

    @Test
    public void rotationKeepsThroughEffectChange() {
        Bitmap loaded = shown();
        activity.findViewById(R.id.btn_rotate).performClick();
        // A 90-degree turn swaps width and height, and the next effect must still act on the
        // turned image.
        assertEquals(loaded.getHeight(), shown().getWidth());
        effect(R.id.ImEffect3);
        assertEquals(loaded.getHeight(), shown().getWidth());
        assertEquals(loaded.getWidth(), shown().getHeight());
    }

    @Test
    public void colourButtonTintsBackgroundAndPanelsSwitch() {
        View effects = activity.findViewById(R.id.scrl);
        View colours = activity.findViewById(R.id.scrl1);
        activity.findViewById(R.id.btn_baseEffectBackground).performClick();
        assertEquals(View.VISIBLE, colours.getVisibility());
        assertEquals(View.INVISIBLE, effects.getVisibility());

        View button = activity.findViewById(2131165290);
        // The tag of the view with this id must hold a colour string that becomes the image view's
        // background; the clicked view gets a 4-pixel left margin while the other colour view
        // checked keeps 0.
        button.performClick();
        assertEquals(Color.parseColor((String) button.getTag()), ((ColorDrawable) imageView.getBackground()).getColor());
        assertEquals(4, ((LinearLayout.LayoutParams) button.getLayoutParams()).leftMargin);
        assertEquals(0, ((LinearLayout.LayoutParams) activity.findViewById(2131165305).getLayoutParams()).leftMargin);

        activity.findViewById(R.id.btn_baseEffectSet).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.INVISIBLE, colours.getVisibility());
    }

    /**
     * Builds one pointer per x, y pair, with ids 0, 1 and so on; e.g. (100, 100, 200, 100) gives
     * two pointers on a horizontal line.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private float[] matrix() {
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void dragPansAndPinchZooms() {
        float[] start = matrix();
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 90));
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 90));
        // Dragging from (100, 100) to (130, 90) must move the translation by +30 in x and -10 in
        // y.
        assertEquals(start[Matrix.MTRANS_X] + 30, matrix()[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] - 10, matrix()[Matrix.MTRANS_Y], 0.01);

        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index 1 is packed into the action's pointer-index bits.
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 300, 100));
        // The finger spread grows from 100 to 200 to 300 pixels, and the assertion asks only for
        // more than 1.4 times the starting scale.
        assertTrue(matrix()[Matrix.MSCALE_X] > start[Matrix.MSCALE_X] * 1.4f);
    }

    @Test
    public void saveWritesJpegOfTheView() {
        activity.findViewById(R.id.btn_base_save_image).performClick();
        String saved = activity.savedImagePath;
        // The path must lie in a MyVideoToImageConverter folder under the public Pictures
        // directory, with a name starting with myImage.
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/MyVideoToImageConverter/myImage"));
        assertEquals("Image Saved: " + saved, ShadowToast.getTextOfLatestToast());
        // A width equal to the view's width shows that the view itself is what gets saved.
        assertEquals(imageView.getWidth(), BitmapFactory.decodeFile(saved).getWidth());
        // The saved file must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
    }

    @Test
    public void backAndBackButtonReturnOk() {
        activity.onBackPressed();
        // Back must finish the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
