package helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The editor's filters. Each reads the bitmap's pixels once and returns a new bitmap of the same
 * size; the sketches share one grey value and one edge strength per pixel.
 */
public class ImageEffects {

    public static Bitmap invert(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] ^= 0x00FFFFFF;
        }
        return result(bitmap, pixels);
    }

    public static Bitmap greyscale(Bitmap bitmap) {
        return greyTone(bitmap, (grey, edge) -> grey);
    }

    /** Turns about one pixel in ten black or white at random. */
    public static Bitmap saltAndPepper(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        Random random = new Random();
        for (int i = 0; i < pixels.length; i++) {
            int roll = random.nextInt(20);
            if (roll < 2) {
                pixels[i] = roll == 0 ? Color.BLACK : Color.WHITE;
            }
        }
        return result(bitmap, pixels);
    }

    /** Moves every pixel half-way towards the colour. */
    public static Bitmap colorOverlay(Bitmap bitmap, int color) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = argb(p, (Color.red(p) + Color.red(color)) / 2, (Color.green(p) + Color.green(color)) / 2,
                    (Color.blue(p) + Color.blue(color)) / 2);
        }
        return result(bitmap, pixels);
    }

    /** Grey tone warmed by depth (red twice as much as green) with blue lowered by intensity. */
    public static Bitmap sepia(Bitmap bitmap, int depth, int intensity) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int grey = grey(pixels[i]);
            pixels[i] = argb(pixels[i], grey + 2 * depth, grey + depth, grey - intensity);
        }
        return result(bitmap, pixels);
    }

    /**
     * Pencil lines (edges times strength / 10, dark on white) mixed with soft shading of the grey
     * value in the ratio lines : shading; colour / 10 of the pixel's own colour is laid over the
     * tone, 0 leaving it grey.
     */
    public static Bitmap sketch(Bitmap bitmap, int strength, int colour, int lines, int shading) {
        int[] pixels = pixels(bitmap);
        int[] edges = edges(pixels, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = grey(p);
            int tone = (lines * (255 - edges[i] * strength / 10) + shading * (128 + grey / 2)) / (lines + shading);
            pixels[i] = argb(p, tone + (Color.red(p) - grey) * colour / 10, tone + (Color.green(p) - grey) * colour / 10,
                    tone + (Color.blue(p) - grey) * colour / 10);
        }
        return result(bitmap, pixels);
    }

    /** Dark lines over the grey picture, the whole made lighter or darker by brightness. */
    public static Bitmap grayPencilSketch(Bitmap bitmap, int brightness) {
        return greyTone(bitmap, (grey, edge) -> (grey + 255 - 2 * edge) / 2 + brightness);
    }

    /** Grey lines on white paper, the edges drawn darker by the weight. */
    public static Bitmap pencilSketch(Bitmap bitmap, int weight) {
        return greyTone(bitmap, (grey, edge) -> 255 - edge * weight);
    }

    /** Black where the edge strength passes the threshold, white elsewhere. */
    public static Bitmap trace(Bitmap bitmap, int threshold) {
        return greyTone(bitmap, (grey, edge) -> edge > threshold ? 0 : 255);
    }

    /** Light lines on black. */
    public static Bitmap darkSketch(Bitmap bitmap) {
        return greyTone(bitmap, (grey, edge) -> 2 * edge);
    }

    private interface Tone {
        int of(int grey, int edge);
    }

    /** A grey picture whose every tone is computed from the pixel's grey value and edge strength. */
    private static Bitmap greyTone(Bitmap bitmap, Tone tone) {
        int[] pixels = pixels(bitmap);
        int[] edges = edges(pixels, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int value = tone.of(grey(pixels[i]), edges[i]);
            pixels[i] = argb(pixels[i], value, value, value);
        }
        return result(bitmap, pixels);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static Bitmap result(Bitmap bitmap, int[] pixels) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return result;
    }

    private static int grey(int pixel) {
        return (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
    }

    /** Grey difference to the right and lower neighbours, 0 to 510. */
    private static int[] edges(int[] pixels, int width, int height) {
        int[] edges = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int grey = grey(pixels[i]);
            int right = i % width < width - 1 ? grey(pixels[i + 1]) : grey;
            int below = i / width < height - 1 ? grey(pixels[i + width]) : grey;
            edges[i] = Math.abs(right - grey) + Math.abs(below - grey);
        }
        return edges;
    }

    /** The pixel's alpha with the channels clamped to 0..255. */
    private static int argb(int pixel, int red, int green, int blue) {
        return Color.argb(Color.alpha(pixel), clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
