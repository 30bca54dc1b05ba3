package com.fenrevel.videotopicsconverter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

/**
 * Decodes images down-sampled to about the size they are shown at, and scales them to a box:
 * FIT keeps the whole image inside it, CROP fills it and cuts the overflow around the centre.
 */
public class BitmapLoader {

    public enum ScaleType {
        FIT, CROP
    }

    /** Decodes a file Uri, turns it by rotationDegrees and scales it into width x height. */
    public Bitmap load(int width, int height, ScaleType scaleType, Context context, Uri uri, int rotationDegrees) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        boolean turned = rotationDegrees % 180 != 0;
        options.inSampleSize = sampleSize(options, turned ? height : width, turned ? width : height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return scale(bitmap, width, height, scaleType);
    }

    public Bitmap loadResource(Resources resources, int id, int width, int height, ScaleType scaleType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return scale(BitmapFactory.decodeResource(resources, id, options), width, height, scaleType);
    }

    public Bitmap scale(Bitmap bitmap, int width, int height, ScaleType scaleType) {
        float widthRatio = (float) width / bitmap.getWidth();
        float heightRatio = (float) height / bitmap.getHeight();
        float ratio = scaleType == ScaleType.FIT ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        if (scaleType == ScaleType.FIT) {
            return scaled;
        }
        int cropWidth = Math.min(width, scaledWidth);
        int cropHeight = Math.min(height, scaledHeight);
        return Bitmap.createBitmap(scaled, (scaledWidth - cropWidth) / 2, (scaledHeight - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** The largest power of two that keeps the decoded image at least width x height. */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
