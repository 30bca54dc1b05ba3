/*
 * Runs the image effects on a small two-coloured bitmap and checks them by pixel values, not by
 * appearance. The colour filters must keep their shape, such as inversion undoing itself and
 * greyscale giving equal channels. The sketch effects must light or darken the flat areas and the
 * border between colours in opposite ways. Every sketch variant must also give the same size and
 * different pixels.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageEffectsTest {

    /** Orange on the left, dark blue on the right, a brown column between them at x = 4. */
    private static Bitmap image() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                // The brown column makes x = 3 and x = 5 sit beside a colour change, while x = 0
                // lies deep inside flat orange.
                bitmap.setPixel(x, y, x < 4 ? Color.rgb(240, 150, 30) : x == 4 ? Color.rgb(130, 90, 60) : Color.rgb(20, 30, 90));
            }
        }
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride equal to the width packs rows one after another, so pixel (x, y) lands at index
        // y * 8 + x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void colourFilters() {
        Bitmap image = image();
        assertTrue(Arrays.equals(pixels(image), pixels(ImageEffects.invert(ImageEffects.invert(image)))));
        // Each channel is subtracted from 255: 255 - 240 = 15, 255 - 150 = 105, 255 - 30 = 225.
        assertEquals(Color.rgb(15, 105, 225), ImageEffects.invert(image).getPixel(0, 0));
        for (int p : pixels(ImageEffects.greyscale(image))) {
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        }
        // The dark blue (20, 30, 90) averaged with blue (0, 0, 255) gives 10, 15 and 345 / 2 = 172
        // after integer division.
        assertEquals(Color.rgb(10, 15, 172), ImageEffects.colorOverlay(image, Color.BLUE).getPixel(7, 0));
        int sepia = ImageEffects.sepia(image, 3, 67).getPixel(0, 0);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        int[] noisy = pixels(ImageEffects.saltAndPepper(image));
        int[] plain = pixels(image);
        for (int i = 0; i < plain.length; i++) {
            // Noise may only replace a pixel with black or white, never with any other colour.
            assertTrue(noisy[i] == Color.BLACK || noisy[i] == Color.WHITE || noisy[i] == plain[i]);
        }
    }

    @Test
    public void sketchesDrawTheEdgeOnly() {
        Bitmap image = image();
        // At x = 0 the neighbours all match, so the sketches leave it white, while x = 3 touches
        // the brown column and must come out darker.
        assertEquals(Color.WHITE, ImageEffects.sketch(image, 10, 0, 10, 0).getPixel(0, 0));
        assertEquals(Color.WHITE, ImageEffects.pencilSketch(image, 2).getPixel(0, 0));
        assertEquals(Color.WHITE, ImageEffects.trace(image, 50).getPixel(0, 0));
        assertEquals(Color.BLACK, ImageEffects.trace(image, 50).getPixel(3, 0));
        // The dark sketch reverses that: flat areas turn black and the edge turns grey.
        assertEquals(Color.BLACK, ImageEffects.darkSketch(image).getPixel(0, 0));
        assertEquals(Color.rgb(130, 130, 130), ImageEffects.darkSketch(image).getPixel(3, 0));
        assertTrue(Color.red(ImageEffects.sketch(image, 10, 0, 10, 0).getPixel(3, 0)) < 200);

        Bitmap[] results = {ImageEffects.sketch(image, 10, 10, 10, 0), ImageEffects.sketch(image, 10, 0, 10, 0),
                ImageEffects.sketch(image, 10, 10, 0, 10), ImageEffects.sketch(image, 10, 0, 0, 10),
                ImageEffects.sketch(image, 10, 10, 5, 5), ImageEffects.grayPencilSketch(image, -60),
                ImageEffects.pencilSketch(image, 2), ImageEffects.trace(image, 50), ImageEffects.darkSketch(image)};
        Set<String> distinct = new HashSet<>();
        for (Bitmap result : results) {
            assertEquals(8, result.getWidth());
            assertEquals(6, result.getHeight());
            // The pixels are turned into strings because int arrays hash by identity, so equal
            // arrays would not collapse in the set.
            distinct.add(Arrays.toString(pixels(result)));
        }
        // All nine parameter sets must give different pixels, so no setting may be ignored.
        assertEquals(results.length, distinct.size());
        assertNotEquals(Color.WHITE, ImageEffects.grayPencilSketch(image, -60).getPixel(0, 0));
    }
}
